package com.vk.libvideo.ad

import com.vk.media.player.ExoPlayerBase

/** Once the ad's player is ready, it gets the ad's view. */
internal class AdViewAttacher(
    private val player: ExoPlayerBase,
    private val proxy: AdPlayerProxy
) : () -> Unit {
    override fun invoke() {
        proxy.textureViewProvider()?.let { player.setTextureView(it) }
    }
}
