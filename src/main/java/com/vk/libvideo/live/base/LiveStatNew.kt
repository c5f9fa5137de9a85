/*
 * Each log method sends one named tracker event whose value parameter is the given id or position,
 * and whose video parameter joins the owner id and the video id with an underscore; for example,
 * owner -5 and video 7 give "-5_7".
 */
package com.vk.libvideo.live.base

import com.vk.dto.common.VideoFile
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

/** The live screen's statistics: each viewer action on a stream goes to the event tracker. */
class LiveStatNew(private val video: VideoFile) {

    fun logProfileOpen(userId: Int) = log("LIVE.PROFILE_OPEN", userId)

    fun logCommentLike(position: Int) = log("LIVE.COMMENT_LIKE", position)

    fun logCommentDelete(commentId: Int) = log("LIVE.COMMENT_DELETE", commentId)

    fun logCommentCopy(commentId: Int) = log("LIVE.COMMENT_COPY", commentId)

    fun logVideoOpen(position: Int) = log("LIVE.VIDEO_OPEN", position)

    fun logUserBan(userId: Int) = log("LIVE.USER_BAN", userId)

    private fun log(name: String, value: Int) = VkTracker.track(Event.newBuilder().setName(name)
            .addParam("video", "${video.ownerId}_${video.videoId}").addParam("value", value.toLong()).build())
}
