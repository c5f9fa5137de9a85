/*
 * Walks adapter positions from first to last, skipping rows that have no message or no laid-out
 * view. Rows of the same message are folded into one entry, and onCollected receives the result at
 * once, with keys in first-seen order.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter

/** The messages that the rows in a range show, with how much of each the list and its bubble show. */
object VisibleMsgHelper {

    fun collectVisibleMsgs(
        recyclerView: RecyclerView,
        adapter: MsgListAdapter,
        first: Int,
        last: Int,
        onCollected: (Collection<Msg>, Map<Msg, MsgListVc.MsgVisibilityInfo>) -> Unit
    ) {
        val info = LinkedHashMap<Msg, MsgListVc.MsgVisibilityInfo>()
        val rect = Rect()
        for (position in first..last) {
            val msg = adapter.getItem(position)?.msg ?: continue
            val view = recyclerView.layoutManager?.findViewByPosition(position) ?: continue
            // A row whose visible rect is not reported counts as 0 pixels.
            val visible = if (view.getLocalVisibleRect(rect)) rect.height().toFloat() else 0f
            // The list height is taken as at least 1, so 300 visible pixels in a 1200-pixel list
            // give 0.25.
            val screen = visible / recyclerView.height.coerceAtLeast(1)
            val bubble = if (view.height > 0) visible / view.height else null
            val known = info[msg]
            if (known == null) info[msg] = MsgListVc.MsgVisibilityInfo(screen, bubble)
            else known.heightRelativeScreen += screen
        }
        onCollected(info.keys, info)
    }
}
