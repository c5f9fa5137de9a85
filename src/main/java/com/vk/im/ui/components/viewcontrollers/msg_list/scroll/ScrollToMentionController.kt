/*
 * Shows the mention button only when invalidate is called, not on scrolls. The Callback gives the
 * mention count and whether the button is enabled, and the animator fades the button in with that
 * count or hides it.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.scroll

import com.vk.im.ui.views.ScrollToBottomView

/** Shows the scroll-to-mention button, with their count, while enabled and the dialog has unread mentions. */
class ScrollToMentionController(
    private val view: ScrollToBottomView,
    private val animator: ScrollToMentionAnimator,
    private val callbacks: Callback
) {
    interface Callback {
        fun getMentionCount(): Int
        fun onClick()
        val isEnabled: Boolean
    }

    init {
        view.setOnClickListener { callbacks.onClick() }
    }

    fun invalidate() {
        // The count is read once, so the check and the counter use the same value.
        val count = callbacks.getMentionCount()
        if (callbacks.isEnabled && count > 0) {
            view.setCounter(count)
            animator.show()
        } else {
            animator.hide()
        }
    }

    fun hide() = animator.hide()
}
