/*
 * setSrc stores the drawable and invalidates, and each onDraw paints it after the text at its
 * intrinsic size, unscaled.
 */
package com.vk.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view that draws an image [setSrc] centred over itself. */
class OverlayTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var src: Drawable? = null

    fun setSrc(drawable: Drawable) {
        src = drawable
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Drawn after super, so the image covers the text.
        super.onDraw(canvas)
        src?.also {
            // Centred by integer halves: a 24 px icon in a 100x40 view gets bounds 38,8 to 62,32.
            val left = (width - it.intrinsicWidth) / 2
            val top = (height - it.intrinsicHeight) / 2
            it.setBounds(left, top, left + it.intrinsicWidth, top + it.intrinsicHeight)
            it.draw(canvas)
        }
    }
}
