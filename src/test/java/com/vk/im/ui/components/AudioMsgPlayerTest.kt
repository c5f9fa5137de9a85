/*
 * Drives the audio message player bar against a real AudioMsgPlayer, advancing the main looper's
 * fake clock to move playback. The bar stays hidden until the player has a current track; it then
 * mirrors the player's title, remaining time, progress, play state and speed. Taps on the bar
 * change the player, so each assertion checks both sides. Steps run in a fixed sequence, and every
 * later expectation depends on the position reached by the earlier ones.
 */
package com.vk.im.ui.components

import android.app.Activity
import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Speed
import com.vk.im.ui.components.audio_msg_player.AudioMsgPlayerComponent
import com.vk.im.ui.providers.audiomsg.PlayerActionSources
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AudioMsgPlayerTest {

    @Test
    fun theBarPlaysPausesChangesSpeedAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = ContextThemeWrapper(activity, R.style.VkIm_Theme)
        val container = FrameLayout(context)
        val player = AudioMsgPlayer()
        // The bar is created before any track exists, so it must start GONE and react to later
        // player changes.
        val bar = AudioMsgPlayerComponent(player).onCreateView(LayoutInflater.from(context), container, null)
        assertEquals(View.GONE, bar.visibility)

        val track = AudioMsgTrack(7, 2, "Anna Smirnova", "https://example.invalid/a.ogg", 20)
        player.setTracks(PlayerActionSources.MSG_LIST, listOf(track))
        player.setCurrentTrack(PlayerActionSources.MSG_LIST, track)
        val playPause = bar.findViewById<View>(R.id.play_pause)
        val speed = bar.findViewById<View>(R.id.speed_container)
        val progress = bar.findViewById<ProgressBar>(R.id.play_progress)
        fun text(id: Int) = bar.findViewById<TextView>(id).text.toString()
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("Anna Smirnova", text(R.id.title))
        assertEquals("00:20", text(R.id.duration))
        assertEquals("Play", playPause.contentDescription)

        playPause.performClick()
        assertTrue(player.isPlaying)
        assertEquals("Pause", playPause.contentDescription)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        // Five seconds of a 20-second track give a progress of 250, which is 5/20 of 1000. The
        // duration counts down the remaining 15 seconds.
        assertEquals(250, progress.progress)
        assertEquals("00:15", text(R.id.duration))

        // 1x, 1.5x, 2x and round again; at 2x the clock runs twice as fast
        speed.performClick()
        assertEquals("1.5x", text(R.id.speed_value))
        speed.performClick()
        assertEquals(Speed.X2, player.speed)
        assertEquals("2x", text(R.id.speed_value))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // No time passed between the two speed taps, so playback was at 5000 ms. Two clock seconds
        // at 2x add 4000 ms of track, giving 9000.
        assertEquals(9_000, player.positionMs)
        speed.performClick()
        assertEquals("1x", text(R.id.speed_value))

        playPause.performClick()
        assertFalse(player.isPlaying)
        val at = player.positionMs
        // This sleep is real wall time with no looper idling, and a paused player must not move
        // its position during it.
        SystemClock.sleep(1000)
        assertEquals(at, player.positionMs)

        // played to its end, the player stops at the end; close drops the track and the bar
        playPause.performClick()
        // Twenty more seconds is more than the remaining track, so playback stops at the end with
        // full progress of 1000.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        assertFalse(player.isPlaying)
        assertEquals(1000, progress.progress)
        bar.findViewById<View>(R.id.close).performClick()
        assertNull(player.currentTrack)
        assertEquals(View.GONE, bar.visibility)
    }
}
