/*
 * Adds a video to the user's videos with video.add, or removes it with video.delete. Before the
 * request is sent, the listener is told and isToggled reports true. On success, added and canAdd
 * are flipped; on failure a toast shows the error. Either way the flag is cleared and the listener
 * is told again.
 */
package com.vk.libvideo

import android.content.Context
import android.widget.Toast
import com.vk.api.base.BoolApiRequest
import com.vk.dto.common.VideoFile

/** Adds a video to the user's videos or removes it. */
class VideoFileController(private val video: VideoFile, private val ref: String?, private val params: Any?) {

    interface VideoFileListener {
        fun onVideoUpdated(video: VideoFile)
        fun dismiss()
    }

    private var listener: VideoFileListener? = null
    /**
     * Lets a listener called from onVideoUpdated tell the pending state apart from the final one.
     */
    private var toggled = false

    fun setListener(listener: VideoFileListener) {
        this.listener = listener
    }

    /** True while a change is being sent. */
    fun isToggled() = toggled

    fun addVideo(context: Context) = change(context, true)

    fun removeVideo(context: Context) = change(context, false)

    private fun change(context: Context, add: Boolean) {
        toggled = true
        // This first notification comes while toggled is true and the video's flags are unchanged.
        listener?.onVideoUpdated(video)
        // The request sends owner_id, video_id and ref.
        BoolApiRequest(if (add) "video.add" else "video.delete").param("owner_id", video.ownerId).param("video_id", video.videoId)
                .param("ref", ref).toUiObservable().subscribe({
                    toggled = false
                    // After an add, canAdd becomes false and added true; after a remove, the
                    // reverse.
                    video.canAdd = !add
                    video.added = add
                    listener?.onVideoUpdated(video)
                }, {
                    // On failure the video's flags stay as they were; only the pending flag is
                    // cleared.
                    toggled = false
                    listener?.onVideoUpdated(video)
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                })
    }
}
