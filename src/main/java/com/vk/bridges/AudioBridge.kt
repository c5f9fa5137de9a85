package com.vk.bridges

import android.content.Context
import com.vk.core.util.toActivity
import com.vk.dto.common.VideoFile
import com.vk.music.artists.chooser.MusicArtistSelector
import com.vk.music.player.IntentPlayerHelper
import com.vk.music.stats.MusicStatsRefer

/** The app's audio screens that other parts open. */
class AudioBridge {

    /** Opens the artist of a music video, or lets the user pick one of its artists. */
    fun openArtist(context: Context, video: VideoFile) {
        context.toActivity()?.also { MusicArtistSelector.showForMusicVideo(it, video, MusicStatsRefer("video")) }
    }

    /** Opens the full player. */
    fun openPlayer(context: Context) {
        context.startActivity(IntentPlayerHelper().getOpenPlayerIntent(context))
    }

    companion object {
        private val instance = AudioBridge()

        @JvmStatic
        fun get() = instance
    }
}
