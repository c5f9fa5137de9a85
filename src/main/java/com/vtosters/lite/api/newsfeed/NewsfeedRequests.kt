/*
 * Defines news-feed API requests. One request fetches entries and turns each JSON item into a Post
 * or an Html5Entry, one fetches post topics, and the rest are boolean-answer calls about a single
 * owner and item. Every class sets its parameters in init, so a request is complete once it is
 * constructed.
 */
package com.vtosters.lite.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.api.base.BoolApiRequest
import com.vk.dto.newsfeed.PostTopic
import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.Videos
import org.json.JSONObject

/** The news feed's posts and HTML5 entries. */
class NewsfeedGet : ApiRequest<List<NewsEntry>>("newsfeed.get") {
    init {
        // Asks only for posts and HTML5 entries, the two kinds that parse builds.
        param("filters", "post,html5")
    }

    override fun parse(response: JSONObject): List<NewsEntry> {
        val body = response.getJSONObject("response")
        val items = body.getJSONArray("items")
        // An item whose "type" is "html5" becomes an Html5Entry, with optInt giving 0 and
        // optString an empty string for missing keys. Any other item becomes a Post built from
        // that item together with the whole response body.
        return (0 until items.length()).map { items.getJSONObject(it) }.map {
            if (it.optString("type") == "html5") Html5Entry(it.optInt("source_id"), it.optInt("post_id"), it.optString("url")) else Post(it, body)
        }
    }
}

/** Reports why a post is doubtful. */
class NewsfeedDoubtCategory(ownerId: Int, postId: Int, trackCode: String?, reason: String) : BoolApiRequest("newsfeed.doubtCategory") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
        param("track_code", trackCode)
        param("reason", reason)
    }
}

/** Hides one entry from the feed. */
class NewsfeedIgnoreItem(entry: NewsEntry, ref: String) : BoolApiRequest("newsfeed.ignoreItem") {
    init {
        // Post, Photos and Videos set type, owner_id and item_id; any other entry sends only ref.
        // Callers should check canIgnore first, since it rules out a Videos entry with no first
        // item, where first()!! would throw.
        when (entry) {
            is Post -> param("type", "wall").param("owner_id", entry.ownerId).param("item_id", entry.postId)
            is Photos -> param("type", "photo").param("owner_id", entry.ownerId).param("item_id", entry.itemId)
            is Videos -> param("type", "video").param("owner_id", entry.first()!!.video.ownerId).param("item_id", entry.first()!!.video.videoId)
        }
        param("ref", ref)
    }

    companion object {
        /** Posts, photos and videos can be hidden. */
        @JvmStatic
        fun canIgnore(entry: NewsEntry): Boolean = entry is Post || entry is Photos || (entry is Videos && entry.first() != null)
    }
}

class NewsfeedSetPostTopic(ownerId: Int, postId: Int, topicId: Int, trackCode: String?) : BoolApiRequest("newsfeed.setPostTopic") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
        param("topic_id", topicId)
        param("track_code", trackCode)
    }
}

/** Stops notifications about an item's comments. */
class NewsfeedUnsubscribe(ownerId: Int, itemId: Int, type: Int) : BoolApiRequest("newsfeed.unsubscribe") {
    init {
        param("owner_id", ownerId)
        param("item_id", itemId)
        // Maps type 1 to "photo", 2 to "video", and every other value, 0 included, to "post".
        param("type", when (type) { 1 -> "photo"; 2 -> "video"; else -> "post" })
    }
}

/** The topics that a post can be put in. */
class NewsfeedGetPostTopics : ApiRequest<List<PostTopic>>("newsfeed.getPostTopics") {
    override fun parse(response: JSONObject): List<PostTopic> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { items.getJSONObject(it) }.map { PostTopic(it.getInt("id"), it.optString("name")) }
    }
}
