/*
 * Every share ends in shareText, which wraps the text in a plain-text ACTION_SEND intent and shows
 * the system chooser for it.
 */
package com.vk.bridges

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.vk.dto.common.VideoFile
import com.vk.dto.music.Playlist
import com.vk.music.playlist.toUrl
import com.vtosters.lite.attachments.AudioAttachment
import com.vk.common.links.WEB_SITE

/** Sharing: hands a link or text to the system's share chooser. */
class SharingBridge {

    fun share(context: Context, playlist: Playlist) = shareText(context, playlist.toUrl())

    /**
     * A video becomes the site address plus "video", owner and id; for example, owner -5 and video
     * 7 give "video-5_7".
     */
    fun share(context: Context, video: VideoFile) = shareText(context, "${WEB_SITE}video${video.ownerId}_${video.videoId}")

    fun shareAttachment(activity: Activity, attachment: AudioAttachment) = shareText(activity, attachment.toString())

    private fun shareText(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The new-task flag lets a non-activity context start the chooser.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private val instance = SharingBridge()

        @JvmStatic
        fun get() = instance
    }
}
