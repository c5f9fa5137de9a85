package com.vk.libvideo.ad

import android.content.Context
import com.my.target.instreamads.InstreamAd
import com.vk.media.player.PlayerFactory
import com.vk.media.player.video.view.VideoTextureView

/**
 * Plays the ad SDK's pre-roll through an [AdPlayerProxy] in the view of [textureViewProvider]:
 * its progress goes to [onProgress] (banner, position s, duration s, completed, error code), and
 * [onEnd] runs when the ad is over.
 */
class AdDelegate(
    context: Context,
    private val ad: InstreamAd,
    textureViewProvider: () -> VideoTextureView?,
    private val onProgress: (AdBannerData, Float, Float, Boolean, Int?) -> Any?,
    private val onEnd: () -> Unit
) : InstreamAd.Listener {

    val proxy = AdPlayerProxy(context, { id, source -> PlayerFactory.create(context, id, source) }, textureViewProvider, { true })

    init {
        ad.setPlayer(proxy)
        ad.listener = this
    }

    fun start(volume: Float) {
        ad.setVolume(volume)
        ad.startPreroll()
    }

    override fun onProgress(banner: InstreamAd.Banner, position: Float, duration: Float) {
        onProgress(AdBannerData(banner.uri, duration), position, duration, false, null)
    }

    override fun onBannerComplete(banner: InstreamAd.Banner) {
        onProgress(AdBannerData(banner.uri, proxy.d()), proxy.d(), proxy.d(), true, null)
    }

    override fun onComplete() = onEnd()

    override fun onError(reason: String) = onEnd()
}
