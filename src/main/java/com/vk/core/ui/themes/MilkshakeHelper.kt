package com.vk.core.ui.themes

/** The redesigned ("milkshake") look; this program keeps the classic one. */
object MilkshakeHelper {
    @JvmStatic
    fun isEnabled(): Boolean = false
}
