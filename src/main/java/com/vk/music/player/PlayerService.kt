/*
 * Turns player-control intents into calls on the shared player model, and keeps the player's
 * system notification in step with the play state. The service handles one intent per start and
 * then stops itself for that start id. The add-track action sends an API request instead of
 * touching the player. Once PlayerNotifier is added as a player listener, it rebuilds or cancels a
 * single notification on each state change.
 */
package com.vk.music.player

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import com.vk.core.extensions.subscribeSafe
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.model.MusicTrackModel
import com.vk.music.notification.MusicPlayerNotification
import com.vtosters.lite.R

/** Carries out the player's notification controls (the intents of [IntentPlayerHelper]) on the app's player. */
class PlayerService : Service() {

    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The process-wide player, so the controls act on the same queue the screens use.
        val player = Music.Models.instance.getPlayerModel()
        when (intent?.action) {
            ACTION_PAUSE -> player.pause()
            ACTION_RESUME -> player.resume()
            ACTION_NEXT -> player.next()
            ACTION_PREV -> player.prev()
            ACTION_SEEK_FORWARD -> player.rewindForward()
            ACTION_SEEK_BACKWARD -> player.rewindBackward()
            ACTION_STOP -> player.stop()
            // A missing extra, or one that is not a track, does nothing. The request is subscribed
            // to and left to finish without the service.
            ACTION_ADD_TRACK -> (intent.getSerializableExtra(EXTRA_TRACK) as? MusicTrack)?.let {
                MusicTrackModel().addMusic(it, MusicPlaybackLaunchContext.NONE).subscribeSafe()
            }
        }
        // stopSelf(startId) stops the service only if no newer start has come in, so overlapping
        // commands do not end each other.
        stopSelf(startId)
        // The system does not restart the service after killing it, so a command runs only when it
        // is sent.
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_PAUSE = "com.vk.music.player.PAUSE"
        const val ACTION_RESUME = "com.vk.music.player.RESUME"
        const val ACTION_NEXT = "com.vk.music.player.NEXT"
        const val ACTION_PREV = "com.vk.music.player.PREV"
        const val ACTION_SEEK_FORWARD = "com.vk.music.player.SEEK_FORWARD"
        const val ACTION_SEEK_BACKWARD = "com.vk.music.player.SEEK_BACKWARD"
        const val ACTION_STOP = "com.vk.music.player.STOP"
        const val ACTION_ADD_TRACK = "com.vk.music.player.ADD_TRACK"
        const val EXTRA_TRACK = "track"
    }
}

/** Keeps the player's notification in step with the player: posted while a track plays or is paused, removed on stop. */
class PlayerNotifier(private val context: Context) : PlayerListener.PlayerListenerAdapter() {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private var notification: MusicPlayerNotification? = null

    init {
        // Notification channels exist only from Android 8.0 (API 26); low importance posts without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.music_player_channel), NotificationManager.IMPORTANCE_LOW))
        }
    }

    override fun onPlayStateChanged(state: PlayState?, info: TrackInfo?) {
        // The previous notification is stopped before anything else, so at most one is live.
        notification?.stop()
        notification = null
        val track = info?.getTrack()
        // An IDLE or STOPPED state, or no track, removes the notification under the fixed id.
        if (track == null || (state != PlayState.PLAYING && state != PlayState.PAUSED)) {
            manager.cancel(NOTIFICATION_ID)
            return
        }
        // The notification hands back each built Notification, which is posted under the one id
        // and replaces the earlier one.
        notification = MusicPlayerNotification(context, CHANNEL_ID, GROUP_KEY, null, track, true, state == PlayState.PLAYING,
                MusicTrackModel(), IntentPlayerHelper()) { manager.notify(NOTIFICATION_ID, it) }
    }

    companion object {
        const val CHANNEL_ID = "music_player"
        const val GROUP_KEY = "music_player"
        const val NOTIFICATION_ID = 1
    }
}
