package com.vk.log.e

import com.vk.log.settings.FileSettings

/** Appends log text to the files that the settings name. */
interface Writable {
    fun a(settings: FileSettings, text: String)
}
