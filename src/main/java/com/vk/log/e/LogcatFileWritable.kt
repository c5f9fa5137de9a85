package com.vk.log.e

import com.vk.log.settings.FileSettings
import java.io.File

/** Appends the lines that go to logcat to their own file beside the log file. */
class LogcatFileWritable : Writable {

    override fun write(settings: FileSettings, text: String) {
        val file = File(settings.dir, "logcat.log")
        file.parentFile?.mkdirs()
        file.appendText(text)
    }
}
