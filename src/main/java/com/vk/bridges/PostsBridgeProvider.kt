/*
 * Builds an opener for a video's comments: withRef sets an optional referrer, and open passes it
 * with the video's track code to openVideo.
 */
package com.vk.bridges

import android.content.Context
import com.vk.common.links.openVideo
import com.vk.dto.common.VideoFile

/** Opens the comments of items. */
object PostsBridgeProvider {
    class CommentsBuilder(private val video: VideoFile) {
        private var ref: String? = null

        fun withRef(ref: String?) = apply { this.ref = ref }

        fun open(context: Context) = openVideo(context, video, ref, null, video.trackCode, null)
    }

    fun commentsBuilder(video: VideoFile) = CommentsBuilder(video)
}
