package com.vk.log.e

import com.vk.log.settings.FileSettings

/** Appends log text to the files that the settings name. */
interface Writable {
    fun write(settings: FileSettings, text: String)
}
