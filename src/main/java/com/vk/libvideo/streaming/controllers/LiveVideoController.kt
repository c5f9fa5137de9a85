/*
 * Gives the live screen one place to like or delete a comment, list comments and fetch live events
 * of a video, each by building the matching video request and turning it into an Observable. One
 * instance is kept in the companion object, and instance() is static for Java callers.
 */
package com.vk.libvideo.streaming.controllers

import com.vk.api.video.VideoCommentLike
import com.vk.api.video.VideoDeleteComment
import com.vk.api.video.VideoGetComments
import com.vk.api.video.VideoGetLiveEvents
import com.vk.dto.video.LiveVideoComment
import io.reactivex.Observable

/** The live video's comment calls to the API; results come on the main thread. */
class LiveVideoController private constructor() {

    fun setCommentLiked(liked: Boolean, commentId: Int, ownerId: Int): Observable<VideoCommentLike.Result> =
            VideoCommentLike(liked, commentId, ownerId).toUiObservable()

    fun deleteComment(ownerId: Int, videoId: Int, commentId: Int): Observable<Boolean> =
            VideoDeleteComment(ownerId, commentId).toUiObservable()

    /**
     * Arguments go to VideoGetComments in the same order: video id, owner id, then position.
     */
    fun getComments(videoId: Int, ownerId: Int, position: Int): Observable<List<LiveVideoComment>> =
            VideoGetComments(videoId, ownerId, position).toUiObservable()

    fun getEvents(videoId: Int, ownerId: Int, offset: Int): Observable<List<VideoGetLiveEvents.Event>> =
            VideoGetLiveEvents(videoId, ownerId, offset).toUiObservable()

    companion object {
        private val instance = LiveVideoController()

        @JvmStatic
        fun instance() = instance
    }
}
