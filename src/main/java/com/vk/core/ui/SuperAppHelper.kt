package com.vk.core.ui

import com.vk.core.preference.Preference

/** The super-app home screen, on when the setting `super_app_enabled` says so. */
object SuperAppHelper {

    @JvmStatic
    fun isEnabled(): Boolean = Preference.prefs("settings").getBoolean("super_app_enabled", false)
}
