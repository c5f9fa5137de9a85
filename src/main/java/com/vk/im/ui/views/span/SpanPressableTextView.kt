/*
 * Tracks which LinkSpan, if any, a touch went down on. On ACTION_DOWN, spanAt finds the span, and
 * a long-press runnable is posted for the system long-press timeout. An ACTION_UP before that
 * timeout cancels the runnable and reports a click. If the runnable fires first, it reports a long
 * press and clears the span, so the later ACTION_UP goes to the TextView. The pressed field is the
 * state that touch handling and the runnable share.
 */
package com.vk.im.ui.views.span

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView
import com.vk.im.ui.formatters.linkparser.LinkSpan

/** A text whose links ([LinkSpan]) take taps and long presses; other touches go to the view. */
class SpanPressableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    private var spanClickListener: OnSpanClickListener? = null
    private var spanLongPressListener: OnSpanLongPressListener? = null
    /**
     * Non-null only between a DOWN on a link and the UP, CANCEL or long press that ends it.
     */
    private var pressed: LinkSpan? = null
    private val longPress = Runnable {
        pressed?.let { spanLongPressListener?.onSpanLongPress(it.link) }
        pressed = null
    }

    fun setOnSpanClickListener(listener: OnSpanClickListener?) {
        spanClickListener = listener
    }

    fun setOnSpanLongPressListener(listener: OnSpanLongPressListener?) {
        spanLongPressListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pressed = spanAt(event.x, event.y)
                if (pressed != null) {
                    // Consuming the DOWN keeps the following MOVE and UP events coming to this
                    // view.
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                // No span pressed, including after a long press has already fired, means the
                // TextView handles the UP.
                val span = pressed ?: return super.onTouchEvent(event)
                removeCallbacks(longPress)
                pressed = null
                spanClickListener?.onSpanClick(span.link)
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPress)
                pressed = null
            }
        }
        // While a span is pressed, MOVE events are consumed without reaching the TextView;
        // otherwise the TextView decides.
        return pressed != null || super.onTouchEvent(event)
    }

    private fun spanAt(x: Float, y: Float): LinkSpan? {
        val layout = layout ?: return null
        val spanned = text as? android.text.Spanned ?: return null
        // Touch coordinates become layout coordinates by removing padding and adding scroll: y 50,
        // top padding 10 and scrollY 0 give layout y 40.
        val line = layout.getLineForVertical(y.toInt() - totalPaddingTop + scrollY)
        val offset = layout.getOffsetForHorizontal(line, x - totalPaddingLeft + scrollX)
        // Querying the range offset..offset returns the spans covering that character; when
        // several overlap, the first is taken.
        return spanned.getSpans(offset, offset, LinkSpan::class.java).firstOrNull()
    }
}
