/*
 * Sends lines to logcat with Log.println, mapping each LogType to the matching Android priority,
 * for example LogType.w to Log.WARN. A throwable's stack trace from Log.getStackTraceString is
 * appended after a newline in the same message.
 */
package com.vk.log.c

import android.util.Log
import com.vk.log.L

/** Writes log lines to logcat at their level. */
class ConsoleTarget : Target {

    override fun write(type: L.LogType, tag: String, message: String) {
        Log.println(priority(type), tag, message)
    }

    override fun write(type: L.LogType, tag: String, message: String, throwable: Throwable) {
        Log.println(priority(type), tag, message + "\n" + Log.getStackTraceString(throwable))
    }

    private fun priority(type: L.LogType) = when (type) {
        L.LogType.v -> Log.VERBOSE
        L.LogType.d -> Log.DEBUG
        L.LogType.i -> Log.INFO
        L.LogType.w -> Log.WARN
        L.LogType.e -> Log.ERROR
    }
}
