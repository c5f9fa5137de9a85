package com.vk.media.player

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.vk.media.player.video.UrlExoVideoSource
import com.vk.media.player.video.view.VideoTextureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExoPlayerBaseTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun playsLocalVideoToItsEndWithCallbacks() {
        TestMedia.installDecoder()
        val file = TestMedia.webm(context.cacheDir, "clip.webm", 426, 240)
        val events = ArrayList<String>()
        val view = VideoTextureView(context).also { TestMedia.giveSurface(it) }
        val player = PlayerFactory.create(context, "content", UrlExoVideoSource("1_1", Uri.fromFile(file).toString(), 2))
        player.setStateListener(object : StateListener {
            override fun onFirstFrameRendered(player: ExoPlayerBase) { events.add("first frame") }
            override fun onQualityChanged(player: ExoPlayerBase, quality: Int, playbackState: Boolean) { events.add("quality $quality") }
            override fun onError(player: ExoPlayerBase, error: Int) { events.add("error $error") }
        })
        player.setTextureView(view)
        player.setVolume(0.5f)
        player.pause(false)
        TestMedia.runUntil("the end") { player.isEnded() }

        assertEquals(listOf("quality 2", "first frame"), events)
        assertTrue(player.isReady())
        assertEquals(0.5f, player.getVolume())
        assertEquals(426, player.getVideoSize().width)
        assertEquals(1000, player.getDuration())
        player.destroy()
    }
}
