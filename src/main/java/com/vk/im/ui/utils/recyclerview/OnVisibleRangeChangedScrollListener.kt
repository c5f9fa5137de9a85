/*
 * On each scroll, reads the first and last visible positions and the item count. It calls
 * onVisibleRangeChanged only when one of these three values differs from the last ones reported.
 * Subclasses receive the new values.
 */
package com.vk.im.ui.utils.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Tells when the range of visible positions of a list with a LinearLayoutManager changes. */
abstract class OnVisibleRangeChangedScrollListener : RecyclerView.OnScrollListener() {
    private var first = RecyclerView.NO_POSITION
    private var last = RecyclerView.NO_POSITION
    private var count = 0

    abstract fun onVisibleRangeChanged(first: Int, last: Int, itemCount: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val newFirst = lm.findFirstVisibleItemPosition()
        val newLast = lm.findLastVisibleItemPosition()
        // A list with no visible rows reports nothing. The count check also reports insertions
        // that leave the visible positions unchanged.
        if (newFirst == RecyclerView.NO_POSITION || (newFirst == first && newLast == last && lm.itemCount == count)) return
        first = newFirst
        last = newLast
        count = lm.itemCount
        onVisibleRangeChanged(first, last, count)
    }
}
