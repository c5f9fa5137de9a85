package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

/** Stable row ids: the entry's id and, for a message, the row's rank among its rows of that type. */
class VhIdFactory {

    fun createId(entries: AdapterEntryList, position: Int): Long {
        val entry = entries.get(position)
        val msg = entry.msg ?: return entry.id
        var rank = 0
        var i = position - 1
        while (i >= 0 && entries.get(i).msg?.localId == msg.localId) {
            if (entries.get(i).viewType == entry.viewType) rank++
            i--
        }
        return entry.id or rank.toLong()
    }
}
