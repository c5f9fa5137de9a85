package com.vk.bridges

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.util.Linkify
import com.vk.dto.common.VideoFile

/** Videos as the live screen reaches them: opening one, and a comment's text with its links. */
class VideoBridge {

    fun openVideo(context: Context, video: VideoFile, ownerId: Int) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/video${video.ownerId}_${video.videoId}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun formatCommentText(text: String): CharSequence = SpannableString(text).also { Linkify.addLinks(it, Linkify.WEB_URLS) }

    companion object {
        private val instance = VideoBridge()

        @JvmStatic
        fun instance() = instance
    }
}
