/*
 * Decides what the signed-in user may do with a track and turns each action into an API request
 * returned as an Observable. Ownership is judged by comparing the track's owner id with the
 * current user. A playlist given at construction widens removal to every track when that playlist
 * is the user's own. Removing a track from a playlist posts an event on the music bus once the
 * server replies.
 */
package com.vk.music.model

import com.vk.api.audio.AudioAdd
import com.vk.api.audio.AudioDelete
import com.vk.api.audio.AudioRemoveFromPlaylist
import com.vk.api.fave.FavePodcastEpisode
import com.vk.bridges.AuthBridge
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.events.PlaylistTrackRemovedEvent
import com.vk.music.playlist.PlaylistsExt

/**
 * The program's track model over the API; a track taken out of a playlist is told on the bus. In the user's own
 * [playlist] every track can be removed (from that playlist).
 */
class MusicTrackModel(private val playlist: Playlist? = null) : ModernMusicTrackModel {

    private fun isMine(track: MusicTrack) = AuthBridge.get().isCurrentUser(track.ownerId)

    /**
     * Adding needs a track owned by someone else that is not restricted.
     */
    override fun canAddMusic(track: MusicTrack) = !isMine(track) && !track.isRestricted()

    override fun canAdd(track: MusicTrack?) = track != null && canAddMusic(track)

    /**
     * With no playlist, or a playlist owned by another user, only the user's own tracks can be
     * removed.
     */
    override fun canRemoveMusic(track: MusicTrack) = isMine(track) || playlist?.let { PlaylistsExt.isEditable(it) } == true

    override fun addMusic(track: MusicTrack, launchContext: MusicPlaybackLaunchContext) =
            AudioAdd(track, launchContext.refer()).toObservable()

    override fun removeMusic(track: MusicTrack) = AudioDelete(track).toObservable()

    override fun removeMusicFromPlaylist(track: MusicTrack, playlist: Playlist) =
            AudioRemoveFromPlaylist(track, playlist.id, playlist.ownerId).toObservable()
                    .doOnNext { Music.post(PlaylistTrackRemovedEvent(playlist, track)) }

    override fun faveAudio(track: MusicTrack, launchContext: MusicPlaybackLaunchContext) = FavePodcastEpisode(track, true).toObservable()

    override fun unFaveAudio(track: MusicTrack, launchContext: MusicPlaybackLaunchContext) = FavePodcastEpisode(track, false).toObservable()
}
