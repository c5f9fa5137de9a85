/*
 * Drives the podcast episode screen over the JSON from sampleStore(). It checks the header texts,
 * the duration, the play and pause label, the small player, tappable timecodes and the expanding
 * description. setUp calls callApiInline() and sampleStore() in that order, then stops the shared
 * player so no track is current. tearDown resets RxJava plugin hooks. A test that edits store does
 * so before open(), so the activity loads the edited data.
 */
package com.vk.music.podcasts.episode

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.vk.music.callApiInline
import com.vk.music.common.Music
import com.vk.music.idle
import com.vk.music.player.PlayState
import com.vk.music.sampleStore
import com.vk.music.view.SmallPlayerView
import com.vtosters.lite.ExpandTextSpan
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

/** A podcast episode's screen over the sample data of the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class PodcastEpisodeScreenTest {
    /**
     * A shared app-wide player model that outlives each test, which is why setUp stops it.
     */
    private val player = Music.Models.instance.getPlayerModel()
    /**
     * Sample data that tests may edit before the activity loads it.
     */
    private lateinit var store: JSONObject

    @Before
    fun setUp() {
        callApiInline()
        store = sampleStore()
        player.stop()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Runs the activity through setup(), then idle() lets its loading finish before anything is
     * asserted.
     */
    private fun open(): PodcastEpisodeActivity = Robolectric.buildActivity(PodcastEpisodeActivity::class.java).setup().get().also { idle() }

    /**
     * Text of the TextView with the given id, as a plain String.
     */
    private fun PodcastEpisodeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Advances the main looper by one second of fake time, so playback progress callbacks run.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun showsTheNewestEpisodeAndPlaysAndPausesIt() {
        val activity = open()
        assertEquals("Trains at night", activity.text(R.id.header_title))
        // Only the podcast name and the separator that follows it are checked, not the rest of the
        // line.
        assertTrue(activity.text(R.id.artist).startsWith("Night Talks\u00A0\u00B7 "))
        assertEquals("30:00", activity.text(R.id.time_text))
        // The play/pause container reuses the header_title id for its label, so the lookup is
        // scoped to the container to avoid the screen title.
        val state = activity.findViewById<View>(R.id.play_pause_container).findViewById<TextView>(R.id.header_title)
        assertEquals(activity.getString(R.string.play_podcast), state.text.toString())

        activity.findViewById<View>(R.id.play_pause).performClick()
        // Tapping play starts the episode itself, track 301.
        assertEquals(301, player.getCurrentTrack()!!.id)
        assertEquals(PlayState.PLAYING, player.getPlayState())
        assertEquals(activity.getString(R.string.casting_podcast), state.text.toString())
        assertEquals("Trains at night", activity.findViewById<SmallPlayerView>(R.id.small_player).findViewById<TextView>(R.id.title).text.toString())

        // One fake second of playback, so the paused time reads 00:01.
        later()
        activity.findViewById<View>(R.id.play_pause).performClick()
        assertEquals(PlayState.PAUSED, player.getPlayState())
        assertEquals(activity.getString(R.string.play_podcast), state.text.toString())
        // While paused, the time shows position / duration.
        assertEquals("00:01 / 30:00", activity.text(R.id.time_text))
    }

    @Test
    fun timecodesPlayFromTheirTimeAndALongDescriptionExpands() {
        val info = store.getJSONArray("podcast_episodes").getJSONObject(0).getJSONObject("podcast_info")
        // Appends " Long notes." 40 times, making the description long enough to collapse behind
        // show_more.
        info.put("description", info.getString("description") + " Long notes.".repeat(40))
        val activity = open()
        val body = activity.findViewById<TextView>(R.id.body_text)
        var text = body.text as Spanned
        // Picks the clickable span covering exactly "14:40" and taps it. first throws if there is
        // none.
        text.getSpans(0, text.length, ClickableSpan::class.java).first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "14:40" }
                .onClick(body)
        assertEquals(301, player.getCurrentTrack()!!.id)
        // 14:40 is 14 × 60 + 40 = 880 s, which is 880000 ms.
        assertEquals(880000, player.getTrackInfo()!!.getPosition())

        // The collapsed text ends with the show-more label.
        assertTrue(text.toString().endsWith(activity.getString(R.string.show_more)))
        // single() demands exactly one expand span.
        text.getSpans(0, text.length, ExpandTextSpan::class.java).single().onClick(body)
        // Expanding replaces the body text, so it is read again.
        text = body.text as Spanned
        assertTrue(text.toString().endsWith("Long notes."))
    }
}
