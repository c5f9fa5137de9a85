package com.vk.log.e

import com.vk.log.settings.FileSettings
import java.io.File

/** Appends every line to the one log file. */
open class OneFileWritable : Writable {

    override fun write(settings: FileSettings, text: String) {
        val file = File(settings.filePath()!!)
        file.parentFile?.mkdirs()
        file.appendText(text)
    }
}
