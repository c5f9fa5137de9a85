/*
 * Times the frames of a tracked RecyclerView while it scrolls. The listener that track adds
 * doubles as a frame callback. Leaving idle starts it, and it reposts itself every frame until the
 * list is idle again. Each frame interval and its overrun past 16 ms go to storage under the
 * screen type.
 */
package com.vk.metrics.performance.scroll

import android.view.Choreographer
import androidx.recyclerview.widget.RecyclerView
import core.common.metrics.performance.shared.PerformanceStorage

/**
 * Times the frames of a list while it scrolls and stores, per screen, the scroll time and the
 * time that frames ran past the frame budget.
 */
class ScreenScrollPerformanceChecker(private val choreographer: Choreographer, private val storage: PerformanceStorage) {

    fun track(type: ScrollScreenType, view: RecyclerView) {
        view.addOnScrollListener(object : RecyclerView.OnScrollListener(), Choreographer.FrameCallback {
            // A value of -1 means not tracking, 0 means tracking with no frame seen yet, and any
            // other value is the previous frame's time in nanoseconds.
            private var lastFrameNanos = -1L

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE && lastFrameNanos < 0) {
                    lastFrameNanos = 0L
                    choreographer.postFrameCallback(this)
                }
            }

            override fun doFrame(frameTimeNanos: Long) {
                if (lastFrameNanos > 0) {
                    // The result is truncated to whole milliseconds. Frames 33.4 ms apart give 33
                    // with an overrun of 17, and a 10 ms frame stores an overrun of 0.
                    val frameMillis = (frameTimeNanos - lastFrameNanos) / 1_000_000
                    storage.addScrollFrame(type, frameMillis, maxOf(0L, frameMillis - FRAME_BUDGET_MS))
                }
                if (view.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastFrameNanos = -1L
                } else {
                    lastFrameNanos = frameTimeNanos
                    choreographer.postFrameCallback(this)
                }
            }
        })
    }

    private companion object {
        const val FRAME_BUDGET_MS = 16L
    }
}
