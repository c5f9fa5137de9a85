package com.vk.im.ui.reporters

import com.vk.metrics.eventtracking.VkTracker

/** Reports what the user does with messages to the event tracker. */
object MsgActionReporter {

    fun reportShare(type: ShareType) = VkTracker.logEvent("messages_share_${type.name.lowercase()}")

    /** The message action list. */
    object Menu {
        fun reportShow() = VkTracker.logEvent("messages_menu_show")
        fun reportCancel() = VkTracker.logEvent("messages_menu_cancel")
    }
}
