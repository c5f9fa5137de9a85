package com.vk.im.ui.utils.recyclerview

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** Scrolls a list with a LinearLayoutManager to a position, at once or smoothly at the given speed. */
class LinearLayoutManagerScrollHelper(private val recyclerView: RecyclerView, private val speed: Speed = Speed.NORMAL) {

    enum class Speed(val msPerInch: Float) { NORMAL(25f), FAST(10f) }

    private val layoutManager get() = recyclerView.layoutManager as LinearLayoutManager

    /** Brings [position] to [offset] px from the top ([fromTop]) or the bottom of the list. */
    fun scrollToPosition(position: Int, fromTop: Boolean, offset: Int, smooth: Boolean = false) {
        if (smooth) {
            val scroller = object : LinearSmoothScroller(recyclerView.context) {
                override fun calculateSpeedPerPixel(metrics: DisplayMetrics) = speed.msPerInch / metrics.densityDpi
                override fun getVerticalSnapPreference() = if (fromTop) SNAP_TO_START else SNAP_TO_END
            }
            scroller.targetPosition = position
            layoutManager.startSmoothScroll(scroller)
        } else if (fromTop) {
            layoutManager.scrollToPositionWithOffset(position, offset)
        } else {
            layoutManager.scrollToPositionWithOffset(position, recyclerView.height - offset)
        }
    }

    fun scrollToEnd(smooth: Boolean = false) {
        val last = (recyclerView.adapter?.itemCount ?: 0) - 1
        if (last < 0) return
        if (smooth) scrollToPosition(last, false, 0, true) else layoutManager.scrollToPosition(last)
    }
}
