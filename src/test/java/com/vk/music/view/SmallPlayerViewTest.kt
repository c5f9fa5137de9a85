/*
 * Checks that the mini player bar inside the podcast episode activity follows the shared player.
 * It shows the current title, advances its progress bar, and its play/pause and next buttons and
 * its body drive the player or open the full player. setUp prepares inline calls and sample data,
 * then stops the player. tearDown resets RxJava plugin hooks.
 */
package com.vk.music.view

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.dto.music.MusicTrack
import com.vk.music.callApiInline
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.idle
import com.vk.music.player.PlayState
import com.vk.music.podcasts.episode.PodcastEpisodeActivity
import com.vk.music.sampleStore
import com.vk.music.track
import com.vtosters.lite.R
import io.reactivex.plugins.RxJavaPlugins
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The mini player bar of the music screens, in step with the app's player. */
@RunWith(RobolectricTestRunner::class)
class SmallPlayerViewTest {
    /**
     * The same shared player that the bar observes, stopped before each test.
     */
    private val player = Music.Models.instance.getPlayerModel()

    @Before
    fun setUp() {
        callApiInline()
        sampleStore()
        player.stop()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun barShowsThePlayingTrackAndItsButtonsDriveThePlayer() {
        // This activity only hosts the bar. idle() lets its start-up work finish.
        val activity = Robolectric.buildActivity(PodcastEpisodeActivity::class.java).setup().get()
        idle()
        val bar = activity.findViewById<SmallPlayerView>(R.id.small_player)
        // A null first track with a two-track list starts with track(1), titled "t1", and the bar
        // becomes visible.
        player.play(null, listOf(track(1), track(2)), MusicPlaybackLaunchContext.NONE)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("t1", bar.findViewById<TextView>(R.id.title).text.toString())

        // After 2 s of fake time, the assertion leaves 500 ms of slack against progress updates
        // that arrive on a tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(bar.findViewById<ProgressBar>(R.id.player_view_progress).progress >= 1500)

        // Two taps toggle the state: first pause, then playing again.
        bar.findViewById<View>(R.id.play_pause).performClick()
        assertEquals(PlayState.PAUSED, player.getPlayState())
        bar.findViewById<View>(R.id.play_pause).performClick()
        assertEquals(PlayState.PLAYING, player.getPlayState())
        // For an ordinary track list, next moves on to track(2).
        bar.findViewById<View>(R.id.next).performClick()
        assertEquals(track(2), player.getCurrentTrack())

        // an episode skips 15 s instead
        val episode = MusicTrack(JSONObject().put("id", 9).put("owner_id", -40).put("duration", 600).put("podcast_info", JSONObject()))
        // Played with the PODCAST_EPISODE context and starting at 0.
        player.play(episode, null, MusicPlaybackLaunchContext.PODCAST_EPISODE)
        bar.findViewById<View>(R.id.next).performClick()
        // Next seeks 15 s ahead instead, so the position is 0 + 15000 ms.
        assertEquals(15000, player.getTrackInfo()!!.getPosition())

        // The bar's first child is its body. Tapping it starts the full player activity.
        bar.getChildAt(0).performClick()
        assertEquals("com.vk.music.player.AudioPlayerActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
