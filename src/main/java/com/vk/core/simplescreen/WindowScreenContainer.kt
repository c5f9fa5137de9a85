/*
 * Adds a clickable full-size FrameLayout over the activity's content and swaps one view at a time
 * into it. setScreen links a screen by handing it this container. show adds the layer only once,
 * and dismiss empties the layer and removes it.
 */
package com.vk.core.simplescreen

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.attachpicker.screen.BaseViewerScreen

/** Shows one screen in a full-size layer over the activity's content. */
class WindowScreenContainer(activity: Activity) {
    private val content: ViewGroup = activity.findViewById(android.R.id.content)
    /**
     * Clickable so that taps don't fall through to the content beneath.
     */
    val root = FrameLayout(activity).apply { isClickable = true }
    var isShowing = false
        private set

    fun show() {
        if (isShowing) return
        content.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isShowing = true
    }

    fun setScreen(screen: BaseViewerScreen) {
        screen.setContainer(this)
    }

    fun attach(view: View) {
        // Clears the old view first, so only one view is shown at a time.
        root.removeAllViews()
        root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun dismiss() {
        root.removeAllViews()
        content.removeView(root)
        isShowing = false
    }
}
