package com.vk.libvideo.autoplay

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.my.target.instreamads.InstreamAd
import com.vk.libvideo.ad.AdDelegate
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.video.view.VideoTextureView

/** Plays a video in a view, after its pre-roll ad when it has one. */
class VideoAutoPlay(private val context: Context, var player: ExoPlayerBase?, private val textureView: VideoTextureView) {

    enum class AutoPlayState { IDLE, PLAY }

    var state = AutoPlayState.IDLE
        private set
    var adDelegate: AdDelegate? = null
        private set
    private var adPending = false
    /** Kept paused (as while a sheet covers it): the video does not start at its ad's end. */
    var paused = false

    fun changeState(state: AutoPlayState) {
        this.state = state
    }

    fun initAdDelegate(ad: InstreamAd, dispatcher: VideoUIEventDispatcher) {
        adDelegate = AdDelegate(context, ad, { textureView }, AdProgressReference(dispatcher), ::onAdEnd)
        adPending = true
    }

    /** Plays the ad first, if one waits, then the video. */
    fun play(volume: Float) {
        if (adPending) {
            adPending = false
            Handler(Looper.getMainLooper()).post(PlayAfterAdRunnable(volume, this))
        } else {
            player?.setTextureView(textureView)
            player?.setVolume(volume)
            player?.pause(paused)
            changeState(AutoPlayState.PLAY)
        }
    }

    private fun onAdEnd() {
        player?.resetPlayer()
        play(player?.getVolume() ?: 1f)
    }
}
