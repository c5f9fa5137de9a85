/*
 * Two extended reads of the wall. WallGetById sends the post as "ownerId_postId". It builds a Post
 * from the first returned item together with the whole response body, so the post can draw on the
 * profiles that come with it. WallGetComments sends owner and post as separate parameters. It
 * turns each returned item into a WallComment whose author is looked up by from_id in that same
 * body.
 */
package com.vk.api.wall

import com.vk.api.base.ApiRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.Post
import org.json.JSONObject

/** A comment under a post: its author, text and attachments. */
class WallComment(val id: Int, val author: Owner, val text: String, val attachments: List<Attachment>)

/** One post by its owner and id. */
class WallGetById(ownerId: Int, postId: Int) : ApiRequest<Post>("wall.getById") {
    init {
        param("posts", "${ownerId}_$postId")
        param("extended", true)
    }

    override fun parse(response: JSONObject): Post {
        val body = response.getJSONObject("response")
        // An empty items array becomes API error 100 rather than a null post.
        val post = body.getJSONArray("items").optJSONObject(0) ?: throw VKApiExecutionException(100, method, "Post not found")
        return Post(post, body)
    }
}

/** A post's comments, with their authors. */
class WallGetComments(ownerId: Int, postId: Int) : ApiRequest<List<WallComment>>("wall.getComments") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
        param("extended", true)
    }

    override fun parse(response: JSONObject): List<WallComment> {
        val body = response.getJSONObject("response")
        val items = body.getJSONArray("items")
        return (0 until items.length()).map { items.getJSONObject(it) }.map {
            WallComment(it.optInt("id"), Owner.fromProfiles(it.optInt("from_id"), body), it.optString("text"), Post.parseAttachments(it.optJSONArray("attachments")))
        }
    }
}
