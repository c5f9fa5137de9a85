package com.vk.im.ui.reporters

/** Where a share of messages started. */
enum class ShareType {
    MSG_ACTION, BUTTON
}
