package com.vk.sharing.action

import com.vk.dto.newsfeed.entries.NewsEntry

/** What can be done with a shared item. */
object Actions {
    @JvmStatic
    fun actionsFor(item: Any?): List<String> = if (item is NewsEntry) listOf("repost", "send", "copy_link") else listOf("send", "copy_link")
}
