/*
 * Builds a RecyclerView that lists actions vertically through a LinearLayoutManager, with row and
 * divider styles fixed in pixels when the view is created. setActions and setActionClickListener
 * pass the list and the listener to the one ActionAdapter made in init.
 */
package b.h.l.a

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.UiThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list of actions, each an icon and a label; a divider stands between groups and a tap
 * on a row gives its action to the click listener.
 */
@UiThread
open class VkLibActionsListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val adapter: ActionAdapter

    init {
        val dm = resources.displayMetrics
        // Converts dp to whole pixels for this screen; toInt cuts off the fraction, so 1dp at
        // density 1.5 gives 1 px, not 2.
        fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm).toInt()
        // Text size is in SP, so it follows the user's font scale, while paddings and margin are
        // in dp.
        val actionStyle = ActionStyle(
            paddingStart = dp(16f),
            paddingEnd = dp(16f),
            marginStart = dp(16f),
            iconColor = Color.DKGRAY,
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, dm).toInt(),
            textColor = Color.BLACK)
        adapter = ActionAdapter(context, actionStyle)
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
        addItemDecoration(ActionDivider(DividerStyle(spacing = dp(16f), thickness = dp(1f), color = Color.LTGRAY)))
    }

    fun setActions(actions: List<Action>) {
        adapter.setActions(actions)
    }

    fun setActionClickListener(listener: ActionClickListener?) {
        adapter.clickListener = listener
    }
}
