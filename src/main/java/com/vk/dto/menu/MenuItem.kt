package com.vk.dto.menu

import java.io.Serializable

/** One entry of a menu: its name and whether the user sees it. */
data class MenuItem(val name: String, val isVisible: Boolean) : Serializable
