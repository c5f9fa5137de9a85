package com.vk.core.view.links

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/** A text whose links and other tappable spans work, also while the text is selectable. */
class LinkedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /** Whether a long press offers the text's options (select, copy). */
    fun setCanShowMessageOptions(can: Boolean) {
        isLongClickable = can
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val text = text as? Spanned
        val layout = layout
        if (event.action == MotionEvent.ACTION_UP && text != null && layout != null) {
            val line = layout.getLineForVertical(event.y.toInt() - totalPaddingTop + scrollY)
            val offset = layout.getOffsetForHorizontal(line, event.x - totalPaddingLeft + scrollX)
            text.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()?.let {
                it.onClick(this)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
