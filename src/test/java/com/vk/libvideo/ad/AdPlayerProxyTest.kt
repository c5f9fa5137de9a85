package com.vk.libvideo.ad

import android.net.Uri
import com.my.target.instreamads.InstreamAd
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.autoplay.VideoUIEventDispatcher
import com.vk.media.player.PlayerFactory
import com.vk.media.player.TestMedia
import com.vk.media.player.video.UrlExoVideoSource
import com.vk.media.player.video.view.VideoTextureView
import device.MediaDecoders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdPlayerProxyTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun adPlaysBeforeTheVideo() {
        MediaDecoders.install()
        val adFile = TestMedia.webm(context.cacheDir, "ad.webm", 320, 240, frames = 10)
        val clip = TestMedia.webm(context.cacheDir, "clip.webm", 426, 240)
        val view = VideoTextureView(context).also { TestMedia.giveSurface(it) }
        val player = PlayerFactory.create(context, "content", UrlExoVideoSource("1_2", Uri.fromFile(clip).toString(), 2))
        val autoPlay = VideoAutoPlay(context, player, view)
        val progress = ArrayList<String>()
        autoPlay.initAdDelegate(InstreamAd(listOf(InstreamAd.Banner(Uri.fromFile(adFile), 320, 240))), object : VideoUIEventDispatcher {
            override fun onAdProgress(banner: AdBannerData, position: Float, duration: Float, completed: Boolean, error: Int?) {
                progress.add(if (completed) "completed $duration" else "playing")
            }
        })
        autoPlay.play(1f)
        TestMedia.runUntil("the ad") { progress.isNotEmpty() }

        assertEquals(VideoAutoPlay.AutoPlayState.PLAY, autoPlay.state)
        assertFalse(player.isPlaybackActive())
        assertEquals(null, player.getTextureView())
        TestMedia.runUntil("the video's end") { player.isEnded() }
        assertTrue(progress.first() == "playing")
        assertTrue("completed 0.4" in progress)
        assertTrue(player.isReady())
    }

    @Test
    fun fitsVideoIntoView() {
        assertEquals(300 to 150, fitVideoSize(640 to 320, 300, 300))
        assertEquals(100 to 200, fitVideoSize(320 to 640, 300, 200))
    }
}
