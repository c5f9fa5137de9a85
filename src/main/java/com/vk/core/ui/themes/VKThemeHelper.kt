package com.vk.core.ui.themes

import com.vk.core.util.AppContextHolder
import com.vk.core.util.resolveColor

object VKThemeHelper {
    /** The colour of [attr] in the app's theme. */
    @JvmStatic
    fun resolveColor(attr: Int): Int = AppContextHolder.context.resolveColor(attr)
}
