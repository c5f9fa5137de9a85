package com.vk.im.engine.models

import com.vk.im.engine.models.messages.Msg

/** A dialog's loaded messages, oldest first, and whether more are cached on either side. */
class History(@JvmField val list: List<Msg> = emptyList()) {
    @JvmField var hasHistoryBeforeCached = false
    @JvmField var hasHistoryAfterCached = false
}
