package com.vk.log.e

import com.vk.log.settings.FileSettings
import java.io.File

/** Appends to the log file; when it outgrows its size it becomes the ".1" file and a new one starts. */
class RingFileWritable : Writable {

    override fun write(settings: FileSettings, text: String) {
        val file = File(settings.filePath()!!)
        file.parentFile?.mkdirs()
        if (file.length() + text.length > settings.maxFileSize) {
            val old = File(file.path + ".1")
            old.delete()
            file.renameTo(old)
        }
        file.appendText(text)
    }
}
