package com.vk.im.ui.utils.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Padding for a list's content drawn as offsets of its first and last rows, so that rows scroll under it. */
class FakePaddingDecoration(private val left: Int, private var top: Int, private val right: Int, private val bottom: Int) :
    RecyclerView.ItemDecoration() {

    fun setTopPadding(top: Int) {
        this.top = top
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.left = left
        outRect.right = right
        if (position == 0) outRect.top = top
        if (position == state.itemCount - 1) outRect.bottom = bottom
    }
}
