/*
 * Fades a view from transparent to opaque over 150 ms when shown, and hides it at once without a
 * fade.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.scroll

import android.view.View

/** Fades a scroll button in and out. */
open class ScrollToBottomAnimator(private val view: View) {
    fun show() {
        // A view that is already visible keeps its alpha, so repeated calls don't restart the
        // fade.
        if (view.visibility == View.VISIBLE) return
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(150L).start()
    }

    fun hide() {
        view.animate().cancel()
        view.visibility = View.GONE
    }
}
