package com.vk.music.player

import android.content.Context
import android.content.Intent
import com.vk.dto.music.MusicTrack

/** The intents of the player's controls: each one asks [PlayerService] to act on the player. */
class IntentPlayerHelper {

    /** Pauses when [isPlaying], else resumes. */
    fun getPlayPauseIntent(context: Context, isPlaying: Boolean) =
            service(context, if (isPlaying) PlayerService.ACTION_PAUSE else PlayerService.ACTION_RESUME)

    fun getNextIntent(context: Context) = service(context, PlayerService.ACTION_NEXT)

    fun getPrevIntent(context: Context) = service(context, PlayerService.ACTION_PREV)

    fun getSeekForwardIntent(context: Context) = service(context, PlayerService.ACTION_SEEK_FORWARD)

    fun getSeekBackwardIntent(context: Context) = service(context, PlayerService.ACTION_SEEK_BACKWARD)

    fun getStopIntent(context: Context) = service(context, PlayerService.ACTION_STOP)

    fun getAddTrackIntent(context: Context, track: MusicTrack): Intent =
            service(context, PlayerService.ACTION_ADD_TRACK).putExtra(PlayerService.EXTRA_TRACK, track)

    /** The full player screen, which this program does not hold: opened by name. */
    fun getOpenPlayerIntent(context: Context): Intent =
            Intent().setClassName(context, "com.vk.music.player.AudioPlayerActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun service(context: Context, action: String) = Intent(context, PlayerService::class.java).setAction(action)
}
