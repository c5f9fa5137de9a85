package com.vk.media.player

import com.google.android.exoplayer2.Player
import com.vk.media.player.exo.VKExoPlayer
import com.vk.vigo.VigoVideo

/** Ties the video stats session to the player: its playback states go to [vigoVideo]. */
class PlayerVigoAnalytics(private val vigoVideo: VigoVideo) : Player.EventListener {

    private var player: VKExoPlayer? = null

    fun setPlayer(player: VKExoPlayer?) {
        this.player = player
    }

    override fun onPlaybackStateChanged(state: Int) {
        vigoVideo.onState(state, player?.currentPosition ?: 0L)
    }
}
