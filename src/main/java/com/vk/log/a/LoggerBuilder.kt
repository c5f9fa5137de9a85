package com.vk.log.a

import android.content.Context
import com.vk.log.settings.LoggerSettings

/** Builds the logger settings from the app context. */
class LoggerBuilder(private val context: Context, private val skipRestore: Boolean = false) {

    fun build(): LoggerSettings = LoggerSettings(
        context.packageName,
        context.getSharedPreferences("logger", Context.MODE_PRIVATE),
        skipRestore
    )
}
