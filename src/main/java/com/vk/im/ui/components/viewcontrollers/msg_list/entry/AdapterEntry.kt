package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg

/** One row of the message list: its view type, the message (and nested message) it shows a part of, and that part. */
class AdapterEntry {
    var type = 0
    /** The start of the day the row belongs to. */
    var scopeDate = 0L
    var parentMsg: Msg? = null
    var parentNestedMsg: NestedMsg? = null
    var inWallPost = false
    var attach: Attach? = null
    var attaches: List<Attach>? = null
    var nestedLevel = 0
    var text: CharSequence? = null
    /** For a loading row: which way it loads. */
    var valueDirection = Direction.BEFORE

    val viewType get() = type

    /** Tells rows apart: a message's rows by its local id and their type, other rows by their day and type. */
    val id: Long
        get() = parentMsg?.let { (it.localId.toLong() shl 24) or (type.toLong() shl 12) } ?: -(scopeDate * 128 + type)

    val msg get() = parentMsg

    fun isMsg() = parentMsg != null

    fun isLoading() = type == TYPE_LOAD_MORE

    companion object {
        const val TYPE_UNREAD_FROM = 1
        const val TYPE_DATE = 2
        const val TYPE_LOAD_MORE = 3
    }
}
