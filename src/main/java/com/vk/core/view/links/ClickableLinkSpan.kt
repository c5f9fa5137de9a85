package com.vk.core.view.links

import android.text.style.ClickableSpan
import com.vk.dto.newsfeed.AwayLink

/** A tappable part of a text that stands for a link. */
abstract class ClickableLinkSpan : ClickableSpan() {
    interface LinkClickListener {
        fun onLinkClick(link: AwayLink)
    }
}
