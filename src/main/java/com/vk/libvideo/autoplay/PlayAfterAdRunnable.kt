/*
 * Stops the autoplay's current player and detaches its texture view, switches the autoplay state
 * to PLAY, then starts the ad delegate with the stored volume.
 */
package com.vk.libvideo.autoplay

internal class PlayAfterAdRunnable(private val volume: Float,
                                   private val autoPlay: VideoAutoPlay) : Runnable {

    override fun run() {
        autoPlay.player?.reportStop()
        autoPlay.player?.setTextureView(null)
        autoPlay.changeState(VideoAutoPlay.AutoPlayState.PLAY)
        autoPlay.adDelegate?.start(volume)
    }

}
