package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgIdType

/** The rows of the message list, in order. */
class AdapterEntryList(private val list: List<AdapterEntry> = emptyList()) {

    fun size() = list.size

    fun get(position: Int) = list[position]

    fun getOrNull(position: Int) = list.getOrNull(position)

    fun isEntryAt(position: Int) = position in list.indices

    fun lastPosition() = list.size - 1

    fun lastEntry() = list.lastOrNull()

    fun isEmpty() = list.isEmpty()

    fun isNotEmpty() = list.isNotEmpty()

    /** The row where the dialog's unread messages start, or -1. */
    fun findDialogPosition(dialog: Dialog) = if (dialog.hasUnread()) list.indexOfFirst { it.type == AdapterEntry.TYPE_UNREAD_FROM } else -1

    /** The first row of the message with the id [id] of the kind [type], or -1. */
    fun findMsgPosition(type: MsgIdType, id: Int) = list.indexOfFirst {
        val msg = it.msg
        msg != null && (if (type == MsgIdType.LOCAL_ID) msg.localId else msg.vkId) == id
    }

    /** The last row between [first] and [last] that matches. */
    fun findLastInRange(first: Int, last: Int, predicate: (AdapterEntry) -> Boolean): AdapterEntry? =
        (last downTo first).map { list[it] }.firstOrNull(predicate)
}
