package com.vk.bridges

import android.content.Context
import com.vk.core.util.toActivity
import com.vk.dto.common.VideoFile
import com.vk.music.artists.chooser.MusicArtistSelector
import com.vk.music.stats.MusicStatsRefer

/** The music part of the app. */
class AudioBridge {

    /** Opens the artist of a music video, or lets the user pick one of its artists. */
    fun openArtist(context: Context, video: VideoFile) {
        context.toActivity()?.also { MusicArtistSelector.showForMusicVideo(it, video, MusicStatsRefer("video")) }
    }

    companion object {
        private val instance = AudioBridge()

        @JvmStatic
        fun get() = instance
    }
}
