/*
 * Item decoration that gives the last adapter item a top offset, so it sits at the bottom of a
 * RecyclerView whose content is shorter than the list. getItemOffsets picks out the last position.
 * computeFooterOffset subtracts the heights of the attached children and the footer from the
 * padded list height. A footer that has not been laid out yet is measured and laid out first, so
 * its height is known.
 */
package com.vk.market.orders.adapter

import android.graphics.Rect
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.marginBottom
import com.vk.extensions.marginLeft
import com.vk.extensions.marginRight
import com.vk.extensions.marginTop
import kotlin.math.min

class StickyFooterItemDecoration : RecyclerView.ItemDecoration() {

    /**
     * Returns height plus vertical margins from RecyclerView.LayoutParams; decoration offsets are
     * not included.
     */
    private val View.itemHeightWithMargins: Int get(){
        val lp = layoutParams as RecyclerView.LayoutParams
        return height + lp.topMargin + lp.bottomMargin
    }

    // последний элемент (футер) прижимается к низу списка отступом сверху
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val checkedIndex = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: return
        // Only the last adapter position gets an offset; every other item keeps a zero rect.
        if (checkedIndex == RecyclerView.NO_POSITION || checkedIndex != itemCount - 1)
            return
        outRect.top = computeFooterOffset(parent, view, itemCount)
    }

    private fun computeFooterOffset(parent: RecyclerView, footer: View, itemCount: Int): Int {
        val sumHeightBefore = sumHeightsBeforeFooter(parent, footer, itemCount)
        // Example: list height 1000, no padding, three items of 200 and a footer of 100 give 1000
        // - 700 = 300; content taller than the list gives 0 rather than a negative offset.
        return (parent.height - parent.paddingTop - parent.paddingBottom - sumHeightBefore).coerceAtLeast(0)
    }

    private fun sumHeightsBeforeFooter(parent: RecyclerView, footer: View, itemCount: Int): Int{
        val childCount = parent.childCount
        var sumItemsHeight = 0
        // The inclusive range covers the first min(childCount, itemCount) - 1 children, that is,
        // every attached child except the last; with one child, the range 0..-1 is empty. Example:
        // 4 children and 4 items sum children 0, 1 and 2.
        val lastIndexBeforeFooter =  min(childCount, itemCount) - 2
        for (i in 0..lastIndexBeforeFooter){
            sumItemsHeight += parent.getChildAt(i).itemHeightWithMargins
        }
        val sumHeightsBeforeFooter: Int
        // A zero height means the footer has not been laid out yet, so it is measured and laid out
        // first to give the sum its real height.
        if (footer.height == 0){
            layoutFooter(footer, parent)
            sumHeightsBeforeFooter = sumItemsHeight + footer.itemHeightWithMargins
        } else {
            sumHeightsBeforeFooter = sumItemsHeight + footer.itemHeightWithMargins
        }
        return sumHeightsBeforeFooter;
    }

    private fun layoutFooter(footer: View, parent: RecyclerView) {
        if (footer.layoutParams == null)
            footer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // ширина - точно по ширине родительского RecyclerView
        val widthSpec = MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.EXACTLY)

        // высота не ограничена и определяется содержимым футера
        val heightSpec = MeasureSpec.makeMeasureSpec(parent.height, MeasureSpec.UNSPECIFIED)

        // учитываем паддинги родителя и отступы футера
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight + footer.marginLeft + footer.marginRight, footer.layoutParams.width)
        // getChildMeasureSpec subtracts the parent's padding and the footer's margins from the
        // parent size, so a match-parent width fits inside them.
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom + footer.marginTop + footer.marginBottom, footer.layoutParams.height)
        footer.measure(childWidth, childHeight)

        // располагаем футер в начале координат по измеренным размерам
        footer.layout(0, 0, footer.measuredWidth, footer.measuredHeight)
    }
}
