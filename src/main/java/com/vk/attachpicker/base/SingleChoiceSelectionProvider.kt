package com.vk.attachpicker.base

/** Keeps one selected item for a list; select() returns false when the item is already the selected one. */
interface SingleChoiceSelectionProvider<T, VH> {
    fun select(item: T?, position: Int, holder: VH?): Boolean
    fun selectedPosition(): Int
}
