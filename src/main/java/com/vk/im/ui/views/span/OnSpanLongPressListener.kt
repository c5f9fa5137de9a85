package com.vk.im.ui.views.span

/** A long press on a link of a text. */
fun interface OnSpanLongPressListener {
    fun onSpanLongPress(link: String)
}
