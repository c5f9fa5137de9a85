/*
 * Lays out a RecyclerView of fixed-height rows with StickyFooterItemDecoration and reads the
 * resulting child positions and the top decoration of the last row. The list is 1000 px tall with
 * 10 px of padding at the top and bottom. A short list should have its last row pushed down to the
 * bottom padding. A long list scrolled to its end should have no gap before its last row.
 */
package com.vk.market.orders.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickyFooterItemDecorationTest {

    /**
     * Every row is a plain view, 100 px tall and as wide as the list.
     */
    private class Rows(val count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
        }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    private fun list(count: Int): RecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.setPadding(0, 10, 0, 10)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = Rows(count)
        list.addItemDecoration(StickyFooterItemDecoration())
        activity.setContentView(list)
        // Measures and lays out at exactly 480 x 1000 px, so the children have positions as soon
        // as list() returns.
        layout(list)
        return list
    }

    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1000)
    }

    @Test
    fun shortListPushesTheLastItemToTheBottom() {
        val list = list(3)
        assertEquals(listOf(10, 110), (0..1).map { list.getChildAt(it).top })
        val footer = list.getChildAt(2)
        assertEquals(990, footer.bottom)
        // Without the decoration, the third row would span 210 to 310; reaching the bottom at 990
        // (1000 minus 10 of padding) takes 990 - 310 = 680 px of top offset.
        assertEquals(680, list.layoutManager!!.getTopDecorationHeight(footer))
    }

    @Test
    fun longListLeavesNoGapBeforeTheLastItem() {
        val list = list(30)
        // Thirty rows take 3000 px, so a scroll of 5000 px ends at the last row.
        list.scrollBy(0, 5000)
        val footer = list.getChildAt(list.childCount - 1)
        assertEquals(29, list.getChildAdapterPosition(footer))
        assertEquals(0, list.layoutManager!!.getTopDecorationHeight(footer))
        // Even with no offset, the last row ends exactly at the bottom padding because the list is
        // scrolled fully down.
        assertEquals(990, footer.bottom)
    }
}
