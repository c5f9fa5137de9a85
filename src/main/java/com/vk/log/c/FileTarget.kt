/*
 * Formats each line as a timestamp, the upper-cased level and the tag, so a d line with tag Net
 * becomes "<time> D/Net: message". It then hands the line to the Writable together with the
 * FileSettings.
 */
package com.vk.log.c

import com.vk.log.L
import com.vk.log.e.Writable
import com.vk.log.settings.FileSettings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Writes log lines, with time, level and tag, to a file through its writable. */
class FileTarget(private val settings: FileSettings, private val writable: Writable) : Target {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    override fun write(type: L.LogType, tag: String, message: String) {
        writeLine(type, tag, message)
    }

    override fun write(type: L.LogType, tag: String, message: String, throwable: Throwable) {
        writeLine(type, tag, message + "\n" + throwable.stackTraceToString())
    }

    /**
     * Synchronized because SimpleDateFormat is not thread-safe, and so that lines from several
     * threads reach the Writable one at a time.
     */
    @Synchronized
    private fun writeLine(type: L.LogType, tag: String, message: String) {
        writable.write(settings, "${dateFormat.format(Date())} ${type.name.uppercase()}/$tag: $message\n")
    }
}
