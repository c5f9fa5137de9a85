/*
 * Decides whether the button shows each time an attached list scrolls and each time invalidate is
 * called. The host's Callback reports whether the list is attached, has entries and is away from
 * its bottom. The animator then fades the button in with the current unread count or hides it.
 * attach and detach must be given the same list, since the one listener is added to that list and
 * removed from it.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.scroll

import androidx.recyclerview.widget.RecyclerView
import com.vk.im.ui.views.ScrollToBottomView

/** Shows the scroll-to-bottom button, with the unread count, while an attached list is away from its bottom. */
class ScrollToBottomController(
    private val view: ScrollToBottomView,
    private val animator: ScrollToBottomAnimator,
    private val callbacks: Callback
) {
    interface Callback {
        fun getUnreadCount(): Int
        fun onClick()
        fun hasEntries(): Boolean
        fun isAtBottom(): Boolean
        fun isAttached(): Boolean
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
    }

    init {
        view.setOnClickListener { callbacks.onClick() }
    }

    fun attach(recyclerView: RecyclerView) = recyclerView.addOnScrollListener(scrollListener)

    fun detach(recyclerView: RecyclerView) = recyclerView.removeOnScrollListener(scrollListener)

    fun invalidate() {
        // All three conditions must hold. An empty or detached list hides the button even when
        // scrolled up.
        if (callbacks.isAttached() && callbacks.hasEntries() && !callbacks.isAtBottom()) {
            view.setCounter(callbacks.getUnreadCount())
            animator.show()
        } else {
            animator.hide()
        }
    }

    fun hide() = animator.hide()
}
