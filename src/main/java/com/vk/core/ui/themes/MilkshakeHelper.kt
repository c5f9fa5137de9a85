package com.vk.core.ui.themes

import com.vk.core.preference.Preference

/** The new ("milkshake") design, on when the setting `milkshake_enabled` says so. */
object MilkshakeHelper {

    @JvmStatic
    fun isEnabled(): Boolean = Preference.prefs("settings").getBoolean("milkshake_enabled", false)
}
