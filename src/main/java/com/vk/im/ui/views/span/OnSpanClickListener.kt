package com.vk.im.ui.views.span

/** A tap on a link of a text. */
fun interface OnSpanClickListener {
    fun onSpanClick(link: String)
}
