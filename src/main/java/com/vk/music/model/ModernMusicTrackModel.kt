package com.vk.music.model

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.MusicPlaybackLaunchContext
import io.reactivex.Observable

/** What can be done with one track through the API: add, remove, bookmark. */
interface ModernMusicTrackModel {
    /** The track is someone else's and can be added to the user's music. */
    fun canAddMusic(track: MusicTrack): Boolean

    fun canAdd(track: MusicTrack?): Boolean

    /** The track is in the user's music, or in the user's playlist that it is shown in. */
    fun canRemoveMusic(track: MusicTrack): Boolean

    /** Copies the track to the user's music; emits the copy's id. */
    fun addMusic(track: MusicTrack, launchContext: MusicPlaybackLaunchContext): Observable<Int>

    fun removeMusic(track: MusicTrack): Observable<Boolean>

    fun removeMusicFromPlaylist(track: MusicTrack, playlist: Playlist): Observable<Boolean>

    fun faveAudio(track: MusicTrack, launchContext: MusicPlaybackLaunchContext): Observable<Boolean>

    fun unFaveAudio(track: MusicTrack, launchContext: MusicPlaybackLaunchContext): Observable<Boolean>
}
