package com.vk.libvideo.autoplay

import com.vk.libvideo.ad.AdDelegate
import com.vk.media.player.video.view.VideoTextureView

internal class PlayAfterAdRunnable(private val volume: Float,
                                   private val play: VideoAutoPlay) : Runnable {

    override fun run() {
        play.player?.reportStop()
        play.player?.setTextureView(null as VideoTextureView?)
        play.changeState(VideoAutoPlay.AutoPlayState.PLAY)
        val delegate: AdDelegate? = play.adDelegate
        delegate?.start(volume)
    }

}
