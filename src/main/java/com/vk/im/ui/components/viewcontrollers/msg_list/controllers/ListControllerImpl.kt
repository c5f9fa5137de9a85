package com.vk.im.ui.components.viewcontrollers.msg_list.controllers

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter

/** What the list shows at its top. */
class ListControllerImpl(private val recyclerView: RecyclerView, private val layoutManager: LinearLayoutManager, private val adapter: MsgListAdapter) {

    /** The day of the topmost visible row, or null when no row shows. */
    fun findTopScopeDate(): Long? {
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || recyclerView.childCount == 0) return null
        return adapter.getItem(first)?.scopeDate?.takeIf { it > 0 }
    }
}
