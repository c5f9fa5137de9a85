package com.vk.im.ui.components.viewcontrollers.msg_list

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter

/** Space above the first row of each message, so that the rows of one message stay together. */
class ItemDecorationImpl(private val adapter: MsgListAdapter, context: Context) : RecyclerView.ItemDecoration() {
    private val msgSpacing = Screen.dp(8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position <= 0) return
        val msg = adapter.getItem(position)?.msg
        if (msg == null || msg.localId != adapter.getItem(position - 1)?.msg?.localId) outRect.top = msgSpacing
    }
}
