package com.vk.music.events

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink

/** Something happened to [playlist]; posted on Music's bus. */
open class PlaylistEvent(val playlist: Playlist)

class PlaylistTrackRemovedEvent(playlist: Playlist, val track: MusicTrack) : PlaylistEvent(playlist)

class PlaylistTracksAddedEvent(playlist: Playlist, val tracks: List<MusicTrack>) : PlaylistEvent(playlist)

/** The events a playlist screen shows. */
sealed class MusicEventsPlaylist(playlist: Playlist) : PlaylistEvent(playlist)

/** The playlist's tracks are now [tracks]. */
class MusicEventsPlaylistTracks(playlist: Playlist, val tracks: List<MusicTrack>) : MusicEventsPlaylist(playlist)

class MusicEventsPlaylistRemoved(playlist: Playlist) : MusicEventsPlaylist(playlist)

/** Followed: [details] is the user's copy. */
class MusicEventsPlaylistAdded(playlist: Playlist, val details: PlaylistLink) : MusicEventsPlaylist(playlist)

/** Unfollowed: [details] names the playlist. */
class MusicEventsPlaylistChanged(playlist: Playlist, val details: PlaylistLink) : MusicEventsPlaylist(playlist)

class MusicEventsPlaylistEdited(playlist: Playlist) : MusicEventsPlaylist(playlist)
