package com.vk.im.ui.components.viewcontrollers.msg_list

/** Where the list stands: the id of a row and its offset from the list's top. */
class ScrollParams(private val itemId: Long, private val offset: Int) {
    fun getItemId() = itemId

    fun getOffset() = offset
}
