/*
 * Draws, from the clock alone, a segment a third of the bar wide that sweeps across the bounds
 * once every 1.5 s and is clipped at both edges. While the drawable is started, each draw asks for
 * another, so the animation runs frame by frame until stop.
 */
package com.vk.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/** A horizontal bar with a segment that runs from start to end while the work has no known progress. */
class IndeterminateHorizontalProgressDrawable : Drawable(), Animatable {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var running = false

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // The phase is the fraction of the 1500 ms cycle that has passed: at 750 ms into a cycle
        // it is 0.5.
        val phase = (SystemClock.uptimeMillis() % PERIOD_MS) / PERIOD_MS.toFloat()
        val segment = b.width() / 3f
        // The segment starts fully left of the bar and ends fully right of it. For a width of 300
        // the segment is 100 wide, and a phase of 0.5 gives b.left - 100 + 400 * 0.5 = b.left +
        // 100, so the segment covers 100 to 200.
        val left = b.left - segment + (b.width() + segment) * phase
        canvas.drawRect(maxOf(left, b.left.toFloat()), b.top.toFloat(), minOf(left + segment, b.right.toFloat()), b.bottom.toFloat(), paint)
        if (running) invalidateSelf()
    }

    override fun start() {
        running = true
        invalidateSelf()
    }

    override fun stop() {
        // Only ends the redraw requests; the bar stays at its last phase until something else
        // invalidates it.
        running = false
    }

    override fun isRunning() = running

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        const val PERIOD_MS = 1500L
    }
}
