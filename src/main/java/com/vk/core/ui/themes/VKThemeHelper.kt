package com.vk.core.ui.themes

import android.content.res.Resources
import com.vk.core.util.AppContextHolder

/** The app's current theme. */
object VKThemeHelper {
    fun currentTheme(): Resources.Theme = AppContextHolder.context.theme
}
