/*
 * Holds the episode given by setTrack. On each timecode tap it makes sure the player is on that
 * episode and playing, then jumps to the time. A tap before setTrack does nothing.
 */
package com.vk.common.listeners

import android.content.Context
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerModel

/** A tap on a timecode of an episode's description: plays the episode from that time. */
class PodcastTimeCodeClickListener(private val context: Context, private val playerModel: PlayerModel) {
    private var track: MusicTrack? = null
    private var launchContext = MusicPlaybackLaunchContext.NONE

    fun setTrack(track: MusicTrack, launchContext: MusicPlaybackLaunchContext) {
        this.track = track
        this.launchContext = launchContext
    }

    fun onTimeCodeClick(seconds: Int) {
        val track = track ?: return
        // A different current track is started anew. The same track only resumes when it isn't
        // playing, so a playing episode is never restarted.
        if (playerModel.getCurrentTrack() != track) {
            playerModel.play(track, null, launchContext)
        } else if (playerModel.getPlayState() != PlayState.PLAYING) {
            playerModel.resume()
        }
        // Seconds become milliseconds here, so 90 becomes 90000. The seek follows play or resume
        // in every case.
        playerModel.seekTo(seconds * 1000)
    }
}
