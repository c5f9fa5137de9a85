package com.vk.core.ui.themes

/** A view that recolours itself from the current theme. */
interface Themable {
    fun applyTheme()
}
