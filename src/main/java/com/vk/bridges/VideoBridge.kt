/*
 * Video actions. Each API action goes through send, which runs the request with toUiObservable and
 * calls its done block only on success, or else shows the error's message in a short toast. Local
 * fields of the VideoFile, such as isFavorite and title, change only in those done blocks, so they
 * change only after the server has accepted the request. Opening a video uses the ownerId_videoId
 * form of the video screen.
 */
package com.vk.bridges

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.util.Linkify
import android.widget.EditText
import android.widget.Toast
import com.vk.api.base.ApiRequest
import com.vk.api.base.BoolApiRequest
import com.vk.dto.common.VideoFile
import com.vk.libvideo.VideoActivity
import com.vk.libvideo.VideoFileController
import com.vk.navigation.ModalDialogCallback
import com.vtosters.lite.R

/** The video actions of the app, each through the API. */
class VideoBridge {

    /** Adds the video to the bookmarks, or takes it out. */
    fun toggleFave(activity: Activity, video: VideoFile, ref: String?) {
        // The method is chosen from the current flag, and the flag flips only after success, so a
        // failed call leaves it as it was.
        send(activity, BoolApiRequest(if (video.isFavorite) "fave.removeVideo" else "fave.addVideo")
            .param("owner_id", video.ownerId).param("id", video.videoId).param("ref", ref)) { video.isFavorite = !video.isFavorite }
    }

    /** Adds the video to the albums of [targetId] (a user, or a community when negative). */
    fun addToAlbum(activity: Activity, video: VideoFile, targetId: Int, callback: ModalDialogCallback?) {
        send(activity, BoolApiRequest("video.addToAlbum").param("target_id", targetId)
            .param("owner_id", video.ownerId).param("video_id", video.videoId)) {}
    }

    fun addVideo(context: Context, video: VideoFile, ref: String?) = VideoFileController(video, ref, null).addVideo(context)

    /** Asks for the video's new title and saves it. */
    fun edit(context: Context, video: VideoFile, targetId: Long?) {
        val input = EditText(context).also { it.setText(video.title) }
        // The dialog starts with the current title; only the positive button sends it, and the new
        // title is stored on the video after success.
        AlertDialog.Builder(context).setTitle(R.string.video_edit).setView(input)
            .setPositiveButton(R.string.video_edit) { _, _ ->
                val title = input.text.toString()
                send(context, BoolApiRequest("video.edit").param("owner_id", video.ownerId)
                    .param("video_id", video.videoId).param("name", title)) { video.title = title }
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    fun report(activity: Activity, video: VideoFile, ref: String?, targetId: Long?) {
        send(activity, BoolApiRequest("video.report").param("owner_id", video.ownerId).param("video_id", video.videoId)
            .param("source", ref)) {}
    }

    /** Opens the video screen on [video]. */
    fun openVideo(context: Context, video: VideoFile, ownerId: Int) {
        // The video is passed as "ownerId_videoId", e.g. "1_42"; the new-task flag lets a
        // non-activity context start it.
        context.startActivity(Intent(context, VideoActivity::class.java).putExtra(VideoActivity.VIDEO, "${video.ownerId}_${video.videoId}")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** A comment's text with its web links. */
    fun formatCommentText(text: String): CharSequence = SpannableString(text).also { Linkify.addLinks(it, Linkify.WEB_URLS) }

    private fun send(context: Context, request: ApiRequest<Boolean>, done: () -> Unit) {
        // A failure shows only the toast, and done is not run.
        request.toUiObservable().subscribe({ done() }, { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
    }

    companion object {
        private val instance = VideoBridge()

        @JvmStatic
        fun get() = instance
    }
}
