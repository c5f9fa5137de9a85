package com.vk.im.ui.media.video

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.vk.libvideo.VideoUI

/** The video autoplayer as a list's view controller drives it. */
interface VideoAutoPlayer : com.vk.im.ui.playback.autoplay.VideoAutoPlayer {
    fun attach(context: Context, recyclerView: RecyclerView)
    fun detach(recyclerView: RecyclerView)
    fun onResume()
    fun onPause()
    fun onDestroy()

    /** A row that can show a playing video. */
    interface VideoUiProvider {
        val videoUi: VideoUI?
    }
}
