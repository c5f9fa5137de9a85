/*
 * Checks MusicPlayerModel on its own. It covers the queue the player plays from, the states it
 * reports to listeners, and moving on when a track ends. It also covers playNext insertion,
 * seeking, and saving state. Every track comes from track, which gives it a duration of 100
 * seconds. The end-of-track test moves Robolectric's clock past that duration and idles the main
 * looper so the player's scheduled work runs.
 */
package com.vk.music.player

import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.idle
import com.vk.music.track
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicPlayerModelTest {

    private val a = track(1)
    private val b = track(2)
    private val c = track(3)

    @Test
    fun playsFromTheTrackGivenAndTellsListeners() {
        val player = MusicPlayerModel()
        val states = ArrayList<PlayState?>()
        player.addListener(object : PlayerListener.PlayerListenerAdapter() {
            override fun onPlayStateChanged(state: PlayState?, info: TrackInfo?) {
                states += state
            }
        }, false)
        // Playing b from [a, b, c] starts in the middle of the list.
        player.play(b, listOf(a, b, c), MusicPlaybackLaunchContext.NONE)
        assertEquals(b, player.getCurrentTrack())
        player.pause()
        player.resume()
        assertEquals(listOf(PlayState.PLAYING, PlayState.PAUSED, PlayState.PLAYING), states)
        player.next()
        assertEquals(c, player.getCurrentTrack())
        // c is last in the queue, so next is not offered.
        assertEquals(false, player.getTrackInfo()!!.isActionAvailable(PlayerAction.changeTrackNext))
    }

    @Test
    fun aTrackPlayedToItsEndGoesOnToTheNextThenStops() {
        val player = MusicPlayerModel()
        player.play(null, listOf(a, b), MusicPlaybackLaunchContext.NONE)
        // 101 seconds passes the 100-second duration of a.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(101))
        idle()
        assertEquals(b, player.getCurrentTrack())
        // Dividing by 1000 compares whole seconds, so b counts as just started even if a few
        // milliseconds have run.
        assertEquals(0, player.getTrackInfo()!!.getPosition() / 1000)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(101))
        idle()
        // b was the last track, so its end stops the player instead of wrapping round.
        assertEquals(PlayState.STOPPED, player.getPlayState())
    }

    @Test
    fun playNextPutsTracksAfterTheCurrentOne() {
        val player = MusicPlayerModel()
        // On an empty player, playNext starts the given track.
        player.playNext(listOf(a))
        assertEquals(a, player.getCurrentTrack())
        // The tracks go right after the current one, in the order given.
        player.playNext(listOf(c, b))
        assertEquals(listOf(a, c, b), player.getQueue())
    }

    @Test
    fun rewindForwardMovesFifteenSeconds() {
        val player = MusicPlayerModel()
        player.play(a, null, MusicPlaybackLaunchContext.NONE)
        player.pause()
        player.rewindForward()
        // Paused at 0, one forward step lands on 15000 ms.
        assertEquals(15000, player.getTrackInfo()!!.getPosition())
    }

    @Test
    fun stateSavedIsRestoredIntoANewPlayer() {
        val player = MusicPlayerModel()
        player.play(b, listOf(a, b), MusicPlaybackLaunchContext.NONE)
        val restored = MusicPlayerModel()
        assertNull(restored.getCurrentTrack())
        restored.restoreState(player.saveState())
        assertEquals(b, restored.getCurrentTrack())
        // A restored player holds the current track but does not play until resume.
        assertEquals(PlayState.STOPPED, restored.getPlayState())
        restored.resume()
        assertEquals(PlayState.PLAYING, restored.getPlayState())
    }
}
