package com.vk.music.playlist.modern

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.music.player.PlayerModel
import io.reactivex.disposables.Disposable

/** Keeps the playlist screen's subscriptions until the screen goes. */
interface MusicPlaylistContract {
    fun addDisposable(disposable: Disposable?)
}

/** The playlist screen as its presenter drives it. */
interface MusicPlaylistContractView {
    fun showPlaylist(data: PlaylistScreenData, player: PlayerModel)

    fun showTracks(tracks: List<MusicTrack>, hasMore: Boolean, fromScratch: Boolean)

    fun onPlaylistRemoved()

    fun onPlaylistAdded(details: PlaylistLink)

    fun onPlaylistChanged(details: PlaylistLink)

    fun onPlaylistEdited()

    fun onError()

    fun openEditor(playlist: Playlist, tracks: List<MusicTrack>, editMode: Boolean)
}
