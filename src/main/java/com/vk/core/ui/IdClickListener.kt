package com.vk.core.ui

/** One listener for several views, told apart by view id; [item] is what the view shows, if any. */
interface IdClickListener<T> {
    fun onClick(id: Int, item: T?)
}
