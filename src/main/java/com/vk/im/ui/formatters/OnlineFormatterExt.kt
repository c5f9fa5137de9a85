package com.vk.im.ui.formatters

import com.vk.core.formatters.OnlineFormatter
import com.vk.im.engine.models.Profile

object OnlineFormatterExt {

    /** Writes the profile's online text into [sb], replacing what it held. */
    @JvmStatic
    fun format(formatter: OnlineFormatter, profile: Profile, sb: StringBuffer) {
        sb.setLength(0)
        formatter.format(profile.online, sb)
    }
}
