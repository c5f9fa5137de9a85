package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group
import com.vk.dto.live.LiveEventModel
import com.vk.dto.user.UserProfile
import com.vk.dto.video.LiveVideoComment
import org.json.JSONObject

/** Likes or unlikes a video's comment. */
class VideoCommentLike(like: Boolean, commentId: Int, ownerId: Int) : ApiRequest<VideoCommentLike.Result>(if (like) "likes.add" else "likes.delete") {
    init {
        param("type", "video_comment")
        param("owner_id", ownerId)
        param("item_id", commentId)
    }

    class Result(val likes: Int)

    override fun parse(response: JSONObject) = Result(response.getJSONObject("response").getInt("likes"))
}

/** A page of a video's comments, each with its author. */
class VideoGetComments(videoId: Int, ownerId: Int, offset: Int) : ApiRequest<List<LiveVideoComment>>("video.getComments") {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("offset", offset)
        param("extended", 1)
        param("fields", "sex")
    }

    override fun parse(response: JSONObject): List<LiveVideoComment> {
        val r = response.getJSONObject("response")
        val users = r.optJSONArray("profiles").objects().map { UserProfile(it) }.associateBy { it.uid }
        val groups = r.optJSONArray("groups").objects().map { Group(it.getInt("id"), it.optString("name")) }.associateBy { it.id }
        return r.getJSONArray("items").objects().map { o ->
            LiveVideoComment(o).also { it.user = users[it.fromId]; it.group = groups[-it.fromId] }
        }
    }
}

/**
 * A live stream's events from [offset] on: a friend who joined ("friend_enter") and a viewer who
 * subscribed ("subscribe") to the target user or community, each with its author and target.
 */
class VideoGetLiveEvents(videoId: Int, ownerId: Int, offset: Int) : ApiRequest<List<VideoGetLiveEvents.Event>>("video.getLiveEvents") {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("offset", offset)
        param("fields", "sex")
    }

    class Event(val type: String, val model: LiveEventModel, val targetGroup: Group?, val targetUser: UserProfile?)

    override fun parse(response: JSONObject): List<Event> {
        val r = response.getJSONObject("response")
        val users = r.optJSONArray("profiles").objects().map { UserProfile(it) }.associateBy { it.uid }
        val groups = r.optJSONArray("groups").objects().map { Group(it.getInt("id"), it.optString("name")) }.associateBy { it.id }
        return r.getJSONArray("items").objects().map { o ->
            val model = LiveEventModel().also {
                it.id = o.optInt("id")
                it.fromId = o.optInt("from_id")
                it.targetId = o.optInt("target_id")
                it.time = o.optLong("date") * 1000
                it.user = users[it.fromId]
            }
            Event(o.optString("type"), model, groups[-model.targetId], users[model.targetId])
        }
    }
}

/** Posts a comment on a video; the answer is the new comment's id. */
class VideoCreateComment(ownerId: Int, videoId: Int, message: String) : ApiRequest<Int>("video.createComment") {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("message", message)
    }

    override fun parse(response: JSONObject) = response.getInt("response")
}

/** Deletes a video's comment. */
class VideoDeleteComment(ownerId: Int, commentId: Int) : ApiRequest<Boolean>("video.deleteComment") {
    init {
        param("owner_id", ownerId)
        param("comment_id", commentId)
    }

    override fun parse(response: JSONObject) = response.optInt("response") == 1
}

/** The live streams that the user can watch. */
class VideoGetLiveStreams : ApiRequest<List<VideoFile>>("video.getLiveStreams") {
    override fun parse(response: JSONObject) = response.getJSONObject("response").getJSONArray("items").objects().map { VideoFile(it) }
}

/** The gifts that can be sent on a live stream, with the user's balance in votes. */
class GiftsGetCatalog : ApiRequest<GiftsGetCatalog.Catalog>("gifts.getCatalog") {
    class Gift(val id: Int, val title: String, val price: Int)

    class Catalog(val balance: Int, val gifts: List<Gift>)

    override fun parse(response: JSONObject): Catalog {
        val r = response.getJSONObject("response")
        return Catalog(r.getInt("balance"), r.getJSONArray("items").objects().map { Gift(it.getInt("id"), it.getString("title"), it.getInt("price")) })
    }
}

/** Sends a gift to a live stream's owner; the answer is the balance left. */
class GiftsSend(giftId: Int, ownerId: Int, videoId: Int) : ApiRequest<Int>("gifts.send") {
    init {
        param("gift_id", giftId)
        param("owner_id", ownerId)
        param("video_id", videoId)
    }

    override fun parse(response: JSONObject) = response.getJSONObject("response").getInt("balance")
}

private fun org.json.JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }
