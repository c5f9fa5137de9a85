/*
 * Collects named events with key–value parameters and writes each event to the debug log when it
 * is sent. PostInteract builds a "post_interact" event from the action name, the entry's link path
 * and a ref.
 */
package com.vtosters.lite.data

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.log.L

/** Analytics events; sent to the log. */
object Analytics {
    class Event(private val name: String) {
        /**
         * The LinkedHashMap keeps parameters in the order they were put, and putting the same key
         * again replaces its value.
         */
        private val params = LinkedHashMap<String, Any?>()

        fun put(key: String, value: Any?) = apply { params[key] = value }

        fun send() = L.logDebug("analytics", name, params)
    }

    @JvmStatic
    fun event(name: String) = Event(name)
}

/** An interaction with a feed entry, tracked through analytics. */
class PostInteract private constructor(private val entry: NewsEntry, private val ref: String) {
    enum class Type { hide }

    fun track(type: Type) = Analytics.event("post_interact").put("action", type.name).put("item", entry.linkPath).put("ref", ref).send()

    companion object {
        @JvmStatic
        fun create(entry: NewsEntry, ref: String): PostInteract? = PostInteract(entry, ref)
    }
}
