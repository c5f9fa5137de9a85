package com.vk.im.ui.components.common

/** What can be done to a message from its action list. */
enum class MsgAction {
    RETRY, REPLY, FORWARD, PIN, UNPIN, COPY, EDIT, DELETE, SPAM;

    companion object {
        /** The list's name for marking a message as spam. */
        @JvmField val MARK_AS_SPAM = SPAM
    }
}
