package com.vk.music.logger

import com.vk.log.L

/** The music part's log, written through the app's logger. */
object MusicLogger {
    @JvmStatic
    fun debug(message: String) = L.logDebug("music", message)

    @JvmStatic
    fun log(any: Any) = L.logInfo("music", any)

    @JvmStatic
    fun error(error: Throwable) = L.logErrorException(error, "music")
}
