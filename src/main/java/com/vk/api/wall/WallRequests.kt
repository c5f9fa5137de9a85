/*
 * Write requests on a wall that report success as a Boolean. WallPostRequest adds owner_id and
 * post_id, and its subclasses only choose the method and add their own parameters. Its constructor
 * takes postId before ownerId, and WallRestore, which takes ownerId first, swaps them when passing
 * them on.
 */
package com.vk.api.wall

import com.vk.api.base.BoolApiRequest
import com.vk.dto.common.Attachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.VideoAttachment

/** A wall request about one post. */
open class WallPostRequest(method: String, postId: Int, ownerId: Int) : BoolApiRequest(method) {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
    }
}

class WallCloseComments(postId: Int, ownerId: Int) : WallPostRequest("wall.closeComments", postId, ownerId)

class WallOpenComments(postId: Int, ownerId: Int) : WallPostRequest("wall.openComments", postId, ownerId)

class WallEdit(postId: Int, ownerId: Int, text: String, attachments: List<Attachment>) : WallPostRequest("wall.edit", postId, ownerId) {
    init {
        param("message", text)
        // Only photos and videos are sent, as "photo1_2" or "video-3_4" (owner, underscore, id)
        // joined by commas. Other attachments are dropped, and none left gives an empty string.
        param("attachments", attachments.mapNotNull {
            when (it) {
                is PhotoAttachment -> "photo${it.ownerId}_${it.id}"
                is VideoAttachment -> "video${it.video.ownerId}_${it.video.videoId}"
                else -> null
            }
        }.joinToString(","))
    }
}

/** Restores a deleted post. */
class WallRestore(ownerId: Int, postId: Int) : WallPostRequest("wall.restore", postId, ownerId)

/** Pins (fixed) or unpins the post. */
class WallSetFixed(postId: Int, ownerId: Int, fixed: Boolean) : WallPostRequest(if (fixed) "wall.pin" else "wall.unpin", postId, ownerId)

/** Subscribes to or unsubscribes from an owner's wall. */
class WallSubscribe(ownerId: Int, subscribe: Boolean) : BoolApiRequest(if (subscribe) "wall.subscribe" else "wall.unsubscribe") {
    init {
        param("owner_id", ownerId)
    }
}
