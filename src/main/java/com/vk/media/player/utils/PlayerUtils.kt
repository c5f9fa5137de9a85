package com.vk.media.player.utils

object PlayerUtils {

    /** A width by height pair. */
    data class BufferRange(val width: Int, val height: Int)

    /** A player setting that can be switched on and off. */
    class Setting(@Volatile var enabled: Boolean) {
        fun isEnabled() = enabled
    }

    object Settings {
        /** Refuse loaded media whose format the quality selection doesn't allow (off unless set). */
        @JvmField
        val formatCheck = Setting(false)
    }
}
