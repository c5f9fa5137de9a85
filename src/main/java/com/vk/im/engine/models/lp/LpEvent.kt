package com.vk.im.engine.models.lp

/** One long-poll event. */
sealed class LpEvent {
    /** Event 4: a new message. */
    data class MsgNew(val msgId: Int, val flags: Int, val peerId: Int, val time: Long, val text: String) : LpEvent()

    /** Events 2 and 3: message flags set or reset. */
    data class MsgFlags(val msgId: Int, val flags: Int, val peerId: Int, val set: Boolean) : LpEvent()

    /** Events 6 and 7: incoming or outgoing messages read up to [tillMsgId]. */
    data class Read(val peerId: Int, val tillMsgId: Int, val incoming: Boolean) : LpEvent()

    /** Any other event, by its type. */
    data class Other(val type: Int) : LpEvent()
}
