package com.vk.im.engine.models.messages

/** The messenger's counters: dialogs with unread messages, message requests and business notifications. */
data class MsgCounters(val unreadDialogs: Int, val requests: Int = 0, val businessNotify: Int = 0)
