package com.vk.core.ui.themes

import android.content.Context
import com.vk.core.util.AppContextHolder

object VKThemeHelper {
    /** The context that carries the app's theme. */
    @JvmStatic
    fun themedContext(): Context = AppContextHolder.context
}
