package com.vk.music.player

import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.music.common.ActiveModel
import com.vk.music.common.MusicPlaybackLaunchContext
import io.reactivex.Observable

/**
 * The music player: a queue of tracks, the current one and its play state. Listeners hear of each
 * change; [release] drops pending loads, [stop] ends playback.
 */
interface PlayerModel : ActiveModel {
    /** Plays [tracks] from [track] (from the first when null); a null list plays [track] alone. */
    fun play(track: MusicTrack?, tracks: List<MusicTrack>?, launchContext: MusicPlaybackLaunchContext)

    /** Plays [tracks] shuffled when [fullyLoaded], else the tracks that [source] gives (shuffled by the server). */
    fun playShuffled(source: Observable<VKList<MusicTrack>>?, tracks: List<MusicTrack>?, launchContext: MusicPlaybackLaunchContext, fullyLoaded: Boolean)

    /** Replaces the queue with [tracks] and plays from [track] (the first when null). */
    fun playTracksInQueue(track: MusicTrack?, tracks: List<MusicTrack>, launchContext: MusicPlaybackLaunchContext)

    /** Puts [tracks] right after the current track; plays them when nothing is queued. */
    fun playNext(tracks: List<MusicTrack>)

    fun pause()

    fun resume()

    fun next()

    /** Plays the track before the current one. */
    fun prev()

    /** Moves the position 15 s forward. */
    fun rewindForward()

    /** Moves the position 15 s back. */
    fun rewindBackward()

    /** Moves the position to [positionMs]. */
    fun seekTo(positionMs: Int)

    fun getCurrentTrack(): MusicTrack?

    fun getQueue(): List<MusicTrack>

    fun getPlayState(): PlayState

    fun getTrackInfo(): TrackInfo?

    /** Adds [listener]; with [notifyNow] it hears the current state at once. */
    fun addListener(listener: PlayerListener, notifyNow: Boolean)

    fun removeListener(listener: PlayerListener)
}
