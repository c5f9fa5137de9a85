package com.vk.log.a

import android.content.Context
import com.vk.log.settings.FileSettings
import java.io.File

/** Builds the file logging settings: logs go to the app's files folder. */
class FileSettingsBuilder(private val context: Context) {

    fun build(): FileSettings = FileSettings(File(context.filesDir, "logs"))
}
