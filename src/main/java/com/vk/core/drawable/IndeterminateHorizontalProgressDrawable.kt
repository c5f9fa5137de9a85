package com.vk.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock

/** A progress bar of unknown length: a segment of a third of the width that runs left to right each second. */
class IndeterminateHorizontalProgressDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        val b = bounds
        val phase = (SystemClock.uptimeMillis() % 1000) / 1000f
        val segment = b.width() / 3f
        val left = b.left - segment + phase * (b.width() + segment)
        canvas.drawRect(maxOf(left, b.left.toFloat()), b.top.toFloat(), minOf(left + segment, b.right.toFloat()), b.bottom.toFloat(), paint)
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
