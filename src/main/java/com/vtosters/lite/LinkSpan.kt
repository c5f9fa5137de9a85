package com.vtosters.lite

import android.view.View
import com.vk.core.view.links.ClickableLinkSpan
import com.vk.dto.newsfeed.AwayLink

/** A link in a text: a tap hands [link] to [listener] while the span is clickable. */
class LinkSpan @JvmOverloads constructor(private val listener: LinkClickListener, private val link: AwayLink = AwayLink(null)) :
        ClickableLinkSpan() {
    private var clickable = true

    fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    override fun onClick(widget: View) {
        if (clickable) listener.onLinkClick(link)
    }
}
