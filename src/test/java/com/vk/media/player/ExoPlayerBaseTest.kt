/*
 * Plays locally built media through players from PlayerFactory and waits on them with
 * TestMedia.runUntil, which steps the main looper. The media are WebM clips from TestMedia and HLS
 * streams from TestHls. Each player gets a TextureView that already has a surface, starts with
 * pause(false) and is destroyed at the end. The tests check the order of listener callbacks, size,
 * duration and volume after a full play, and reuse after releaseAll. They also check the quality
 * list and quality switching of HLS, and the error raised when the global format check is on.
 */
package com.vk.media.player

import android.net.Uri
import device.MediaDecoders
import org.robolectric.RuntimeEnvironment
import com.vk.media.player.utils.PlayerUtils
import com.vk.media.player.video.UrlExoVideoSource
import com.vk.media.player.video.view.VideoTextureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExoPlayerBaseTest {

    private val context = RuntimeEnvironment.getApplication()

    // the player keeps the decoders it finds, so each test has them from its start
    @Before
    fun installDecoder() = MediaDecoders.install()

    @Test
    fun playsLocalVideoToItsEndWithCallbacks() {
        val file = TestMedia.webm(context.cacheDir, "clip.webm", 426, 240)
        val events = ArrayList<String>()
        val view = VideoTextureView(context).also { TestMedia.giveSurface(it) }
        // The third argument, 2, is the quality that onQualityChanged reports first.
        val player = PlayerFactory.create(context, "content", UrlExoVideoSource("1_1", Uri.fromFile(file).toString(), 2))
        player.setStateListener(object : StateListener {
            override fun onFirstFrameRendered(player: ExoPlayerBase) { events.add("first frame") }
            override fun onQualityChanged(player: ExoPlayerBase, quality: Int, playbackState: Boolean) { events.add("quality $quality") }
            override fun onError(player: ExoPlayerBase, error: Int) { events.add("error $error") }
        })
        player.setTextureView(view)
        player.setVolume(0.5f)
        // pause(false) is the call that starts playback in these tests.
        player.pause(false)
        TestMedia.runUntil("the end") { player.isEnded() }

        // Exactly two callbacks, with the quality first and no error.
        assertEquals(listOf("quality 2", "first frame"), events)
        assertTrue(player.isReady())
        assertEquals(0.5f, player.getVolume())
        assertEquals(426, player.getVideoSize().width)
        // The clip has TestMedia's default of 25 frames of 40 ms each, giving 1000 ms.
        assertEquals(1000, player.getDuration())
        player.destroy()
    }

    @Test
    fun playsANewSourceAfterReleaseAll() {
        val first = TestMedia.webm(context.cacheDir, "first.webm", 426, 240)
        val second = TestMedia.webm(context.cacheDir, "second.webm", 320, 176)
        val player = PlayerFactory.create(context, "again", UrlExoVideoSource("1_5", Uri.fromFile(first).toString(), 2))
        player.setTextureView(VideoTextureView(context).also { TestMedia.giveSurface(it) })
        player.pause(false)
        TestMedia.runUntil("the first end") { player.isEnded() }

        player.releaseAll()
        // The same player takes a new source after releaseAll; a width of 320 shows that the
        // second file, not the first, was played.
        player.setVideoSource(UrlExoVideoSource("1_6", Uri.fromFile(second).toString(), 2))
        player.pause(false)
        TestMedia.runUntil("the second end") { player.isEnded() }
        assertEquals(320, player.getVideoSize().width)
        player.destroy()
    }

    @Test
    fun listsAndSwitchesQualitiesOfHls() {
        val dir = java.io.File(context.cacheDir, "hls").apply { mkdirs() }
        val master = TestHls.master(dir, listOf(1280 to 720, 640 to 352, 320 to 176), 12)
        // Starts with -2 as its quality and gives the duration as 12 s to match the 12 one-second
        // segments.
        val player = PlayerFactory.create(context, "hls", UrlExoVideoSource("1_3", Uri.fromFile(master).toString(), -2, durationSec = 12))
        player.setTextureView(VideoTextureView(context).also { TestMedia.giveSurface(it) })
        player.pause(false)
        // Four entries: the -2 the source was created with, plus one per rendition.
        TestMedia.runUntil("the qualities") { player.getAvailableQualities().size == 4 }
        // The renditions follow -2 from largest to smallest: 1280x720 as 5, 640x352 as 3, 320x176
        // as 2.
        assertEquals(listOf(-2, 5, 3, 2), player.getAvailableQualities())

        player.setQuality(5)
        // The switch is asynchronous, so the test waits until the current quality reads 5.
        TestMedia.runUntil("720p") { player.getCurrentQuality() == 5 }
        player.destroy()
    }

    @Test
    fun refusesMediaLargerThanTheScreenWhenChecked() {
        val dir = java.io.File(context.cacheDir, "big").apply { mkdirs() }
        // A single 1280x720 rendition of one segment; no texture view is attached to this player.
        val master = TestHls.master(dir, listOf(1280 to 720), 1)
        val player = PlayerFactory.create(context, "big", UrlExoVideoSource("1_4", Uri.fromFile(master).toString(), -2))
        val errors = ArrayList<Int>()
        player.setStateListener(object : StateListener {
            override fun onFirstFrameRendered(player: ExoPlayerBase) {}
            override fun onQualityChanged(player: ExoPlayerBase, quality: Int, playbackState: Boolean) {}
            override fun onError(player: ExoPlayerBase, error: Int) { errors.add(error) }
        })
        // The flag is global, so the finally block turns it off again even if the wait times out.
        PlayerUtils.Settings.formatCheck.enabled = true
        try {
            player.pause(false)
            TestMedia.runUntil("the error") { errors.isNotEmpty() }
        } finally {
            PlayerUtils.Settings.formatCheck.enabled = false
        }
        // Exactly one error, with code 1, is reported.
        assertEquals(listOf(1), errors)
        player.destroy()
    }
}
