/*
 * Turns a shared item into a link: the site address followed by a path that depends on the item's
 * type.
 */
package com.vk.sharing.attachment

import com.vk.dto.common.Article
import com.vk.dto.common.Good
import com.vk.dto.common.Photo
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.common.links.WEB_SITE

/** An item as shared: its link. */
object Attachments {
    /**
     * A Photo with ownerId 5 and id 7 gives WEB_SITE + "photo5_7"; null or an unknown type gives
     * the bare site address.
     */
    @JvmStatic
    fun attachmentOf(item: Any?): String = WEB_SITE + when (item) {
        is NewsEntry -> item.linkPath
        is VideoFile -> "video${item.ownerId}_${item.videoId}"
        is Photo -> "photo${item.ownerId}_${item.id}"
        is Article -> item.url
        is Good -> "market"
        else -> ""
    }
}
