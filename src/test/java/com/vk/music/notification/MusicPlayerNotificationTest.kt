/*
 * Checks the player notification posted for the shared player model from Music.Models. Each test
 * starts from a fresh API server with sample data and a stopped player, since the player outlives
 * a single test. The first test reads the PendingIntents of the posted actions. It feeds their
 * saved intents to a PlayerService built with Robolectric, as the system would deliver them. The
 * second test forces SDK_INT to 19 and reads the notification that MusicPlayerNotification hands
 * to its callback.
 */
package com.vk.music.notification

import android.app.Notification
import android.app.NotificationManager
import android.os.Build
import com.vk.music.callApiInline
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.idle
import com.vk.music.player.IntentPlayerHelper
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerNotifier
import com.vk.music.player.PlayerService
import com.vk.music.sampleStore
import com.vk.music.track
import com.vtosters.lite.R
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The player's notification, as the app's player posts it. */
@RunWith(RobolectricTestRunner::class)
class MusicPlayerNotificationTest {
    /**
     * One player is shared by every test in the process; setUp stops it.
     */
    private val player = Music.Models.instance.getPlayerModel()
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        callApiInline()
        sampleStore()
        // Stops any playback left by an earlier test, so the notification starts absent.
        player.stop()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Returns null once the notification has been cancelled.
     */
    private fun posted() = notifications.getNotification(PlayerNotifier.NOTIFICATION_ID)

    @Test
    fun postedWhilePlayingItsActionsDriveThePlayerAndStopRemovesIt() {
        player.play(null, listOf(track(1), track(2)), MusicPlaybackLaunchContext.NONE)
        idle()
        var notification = posted()
        assertEquals("t1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // close, previous, pause, next and (someone else's track) add
        assertEquals(5, notification.actions.size)
        assertEquals(app.getString(R.string.music_talkback_pause), notification.actions[2].title)

        // savedIntent is the Intent wrapped by the pause action's PendingIntent; a newly created
        // service handles it with start id 1, and the next action below uses start id 2.
        val pause = shadowOf(notification.actions[2].actionIntent).savedIntent
        Robolectric.buildService(PlayerService::class.java, pause).create().startCommand(0, 1)
        assertEquals(PlayState.PAUSED, player.getPlayState())
        idle()
        notification = posted()
        assertEquals(app.getString(R.string.music_talkback_play), notification.actions[2].title)
        // While paused, the ongoing flag is cleared, so the notification can be dismissed.
        assertEquals(0, notification.flags and Notification.FLAG_ONGOING_EVENT)

        val next = shadowOf(notification.actions[3].actionIntent).savedIntent
        Robolectric.buildService(PlayerService::class.java, next).create().startCommand(0, 2)
        assertEquals(track(2), player.getCurrentTrack())

        player.stop()
        idle()
        // Stopping the player cancels the notification.
        assertNull(posted())
    }

    @Test
    fun devicesWithoutMediaStyleGetTheAppsOwnViews() {
        // SDK_INT is a static final field; setting it through reflection makes code that branches
        // on it take the pre-MediaStyle path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 19)
        try {
            var built: Notification? = null
            // The last argument is a callback that receives the built Notification; idle lets it
            // run.
            MusicPlayerNotification(app, PlayerNotifier.CHANNEL_ID, "g", null, track(1), true, true, null, IntentPlayerHelper()) { built = it }
            idle()
            assertEquals(R.layout.audio_notification, built!!.contentView.layoutId)
            assertEquals(R.layout.audio_notification_expanded, built!!.bigContentView.layoutId)
            assertNotNull(built!!.deleteIntent)
        } finally {
            // Sets SDK_INT to 35 whatever happens, so later tests in the same process do not run
            // as API 19.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
