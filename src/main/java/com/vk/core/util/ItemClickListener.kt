package com.vk.core.util

/** Receives a tapped list item and its position in the data. */
interface ItemClickListener<T> {
    fun onItemClick(item: T, position: Int)
}
