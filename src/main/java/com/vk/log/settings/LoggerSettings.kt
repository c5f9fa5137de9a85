package com.vk.log.settings

import android.content.SharedPreferences
import com.vk.log.L

/**
 * Settings of the app logger: the app's package prefix, the preferences that remember file logging,
 * and whether the file name of an earlier run is handed back on start.
 */
class LoggerSettings(
    /** The app's package prefix, cut from callers' class names. */
    val packageName: String,
    val preferences: SharedPreferences,
    /** True when the file logging of an earlier run is not to be restored. */
    val skipRestore: Boolean = false
) {
    /** The local level that a remote log type is written at. */
    fun logTypeOf(type: L.RemoteLogType): L.LogType? = when (type) {
        L.RemoteLogType.proxy -> null
        L.RemoteLogType.reefd -> L.LogType.d
        L.RemoteLogType.reefw -> L.LogType.w
        L.RemoteLogType.reefe -> L.LogType.e
    }
}
