/*
 * Separates runs of actions whose group values differ. It reserves style.spacing pixels under the
 * last item of each group and paints a bar of style.thickness inside that gap. Both getItemOffsets
 * and onDraw ask hasDividerBelow, which compares an item's group with the next adapter item's
 * group, so the parent's adapter must be an ActionAdapter.
 */
package b.h.l.a

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView

@UiThread
internal class ActionDivider(private val style: DividerStyle) : RecyclerView.ItemDecoration() {
    private val dividerPaint = Paint().apply {
        color = this@ActionDivider.style.color
        isAntiAlias = false
        isDither = false
    }
    private val dividerBounds = Rect()

    private fun hasDividerBelow(parent: RecyclerView, child: View): Boolean {
        val childPos = parent.getChildAdapterPosition(child)
        // Views that are being removed or are not yet bound have no adapter position, so they get
        // no divider.
        if (childPos == RecyclerView.NO_POSITION) {
            return false
        }
        val adapter = parent.adapter as ActionAdapter
        // The last item never gets a divider, which also keeps childPos + 1 within the list.
        if (childPos == adapter.itemCount - 1) {
            return false
        } else {
            val item = adapter.getItem(childPos)
            val nextItem = adapter.getItem(childPos + 1)
            return item.group != nextItem.group
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasDividerBelow(parent, view)) {
            outRect.bottom = style.spacing
        }
    }

    /*
     * A divider is centered within the spacing below an item, so the gap to the item above
     * and to the item below is the same. It spans the parent's width minus its horizontal padding.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        val childCount = parent.childCount
        if (childCount == 0) {
            return
        }

        val parentLeft = parent.paddingLeft
        val parentRight = (parent.measuredWidth - parent.paddingRight)
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (!hasDividerBelow(parent, child)) {
                continue
            }
            // Example: with spacing 12 and thickness 2 the bar runs from bottom+5 to bottom+7,
            // leaving 5 px above and below it. Odd values round down through the integer division.
            val dividerTop = child.bottom + (style.spacing / 2 - style.thickness / 2)
            dividerBounds.set(parentLeft, dividerTop, parentRight, dividerTop + style.thickness)
            canvas.drawRect(dividerBounds, dividerPaint)
        }
    }
}
