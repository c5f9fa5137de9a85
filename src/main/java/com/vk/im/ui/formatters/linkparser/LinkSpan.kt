package com.vk.im.ui.formatters.linkparser

import android.text.style.ClickableSpan
import android.view.View

/** A link found in a text; its view hands the click on. */
class LinkSpan(val link: String, val type: LinkType) : ClickableSpan() {
    override fun onClick(widget: View) {}
}
