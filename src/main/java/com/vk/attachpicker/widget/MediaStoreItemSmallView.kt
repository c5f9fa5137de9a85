/*
 * Gallery cell that loads the entry's picture and, when its order is above 0, draws that number in
 * a round badge at the top-right corner. bind must run before getStoreEntry, which reads a
 * late-initialised field.
 */
package com.vk.attachpicker.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.vk.core.util.Screen
import com.vk.mediastore.system.MediaStoreEntry

/** One gallery cell: the entry's picture, with its order in the selection drawn over it when chosen. */
class MediaStoreItemSmallView(context: Context) : LocalImageView(context) {
    private lateinit var entry: MediaStoreEntry
    private var order = 0
    private val badge = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF3F8AE0.toInt() }
    private val digits = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = Screen.dp(14).toFloat(); textAlign = Paint.Align.CENTER }

    fun bind(entry: MediaStoreEntry, order: Int) {
        this.entry = entry
        this.order = order
        contentDescription = if (order > 0) "Selected $order" else null
        load(entry.uri.toString())
        // Redraws so a changed order shows even when the picture stays the same.
        invalidate()
    }

    fun getStoreEntry(): MediaStoreEntry = entry

    fun getOrder() = order

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (order == 0) return
        val r = Screen.dp(12).toFloat()
        // The 12dp badge sits 4dp in from the top and right edges; the digits' baseline is 5dp
        // below its centre.
        val cx = width - r - Screen.dp(4)
        canvas.drawCircle(cx, r + Screen.dp(4), r, badge)
        canvas.drawText(order.toString(), cx, r + Screen.dp(9), digits)
    }
}
