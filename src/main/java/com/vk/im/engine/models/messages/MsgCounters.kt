package com.vk.im.engine.models.messages

/** The messenger's counters: dialogs with unread messages. */
data class MsgCounters(val unreadDialogs: Int)
