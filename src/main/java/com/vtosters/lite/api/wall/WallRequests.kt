package com.vtosters.lite.api.wall

import com.vk.api.base.ApiRequest
import com.vk.api.base.BoolApiRequest
import com.vk.api.wall.WallPostRequest
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.Videos
import org.json.JSONObject

class WallArchive(ownerId: Int, postId: Int) : WallPostRequest("wall.archive", postId, ownerId)

class WallDelete(ownerId: Int, postId: Int, type: Int) : WallPostRequest("wall.delete", postId, ownerId) {
    init {
        if (type != 0) param("type", type)
    }
}

class WallReveal(ownerId: Int, postId: Int) : WallPostRequest("wall.reveal", postId, ownerId)

/** Likes or unlikes an item; the answer is its new likes count. */
class WallLike private constructor(like: Boolean, type: String, ownerId: Int, itemId: Int) : ApiRequest<Int>(if (like) "likes.add" else "likes.delete") {
    init {
        param("type", type)
        param("owner_id", ownerId)
        param("item_id", itemId)
    }

    override fun parse(response: JSONObject): Int = response.getJSONObject("response").getInt("likes")

    companion object {
        /** The request for [item], or null for an item that can't be liked through the API. */
        @JvmStatic
        fun create(item: Likable, like: Boolean): WallLike? = when (item) {
            is Post -> WallLike(like, "post", item.ownerId, item.postId)
            is Photos -> WallLike(like, "photo", item.ownerId, item.itemId)
            is Videos -> item.first()?.video?.let { WallLike(like, "video", it.ownerId, it.videoId) }
            else -> null
        }

        /** The same, for an ad: its [adsInfo] goes with the request. */
        @JvmStatic
        fun create(item: Likable, like: Boolean, adsInfo: String): WallLike? = create(item, like)?.also { it.param("ads_info", adsInfo) }
    }
}
