package com.vk.log.settings

import java.io.File

/** Where file logging writes: a folder, the log file's name and the size of one ring file. */
class FileSettings(val dir: File, private val fileName: String = "app.log", val maxFileSize: Long = 512 * 1024L) {

    /** The current log file's name. */
    fun filePath(): String? = File(dir, fileName).absolutePath
}
