package com.vk.core.dialogs.bottomsheet

/** An entry of a menu sheet: its action [id], [icon] and [title]; menus sort by [order]. */
data class MenuBottomSheetAction(val id: Int, val icon: Int, val title: Int, val order: Int)
