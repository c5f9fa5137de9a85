/*
 * Builds a MusicPlaylistContractPresenter over a given ModernPlaylistModel and pages it with a
 * PaginationHelper. Its view only records the tracks passed to showTracks. pagedScreen must be
 * called before loadNext, since the helper is kept in a field of this object. Each call replaces
 * that helper, so loadNext pages the latest screen.
 */
package com.vk.music.playlist.modern

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.lists.PaginationHelper
import com.vk.music.common.BoomApp
import com.vk.music.idle
import com.vk.music.player.MusicPlayerModel
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.stats.MusicStatsTracker
import io.reactivex.disposables.Disposable

/** Drives the (internal) presenter with a view that records the tracks shown. */
object MusicPlaylistContractPresenterAccess {
    /**
     * Shared across calls; unset until pagedScreen runs.
     */
    private lateinit var helper: PaginationHelper

    fun pagedScreen(model: ModernPlaylistModel, pageSize: Int): Pair<ModernPlaylistModel, MutableList<List<MusicTrack>>> {
        val shown = ArrayList<List<MusicTrack>>()
        val view = object : MusicPlaylistContractView {
            override fun showPlaylist(data: PlaylistScreenData, player: PlayerModel) {}
            override fun showTracks(tracks: List<MusicTrack>, hasMore: Boolean, fromScratch: Boolean) {
                shown += tracks
            }
            override fun onPlaylistRemoved() {}
            override fun onPlaylistAdded(details: PlaylistLink) {}
            override fun onPlaylistChanged(details: PlaylistLink) {}
            override fun onPlaylistEdited() {}
            override fun onError() {}
            override fun openEditor(playlist: Playlist, tracks: List<MusicTrack>, editMode: Boolean) {}
        }
        val subscriptions = object : MusicPlaylistContract {
            // Disposables are dropped, so nothing disposes the presenter's subscriptions.
            override fun addDisposable(disposable: Disposable?) {}
        }
        val presenter = MusicPlaylistContractPresenter(view, null, null, subscriptions, MusicPlayerModel(), model, BoomApp(), MusicStatsTracker())
        helper = PaginationHelper(presenter, pageSize)
        // reload asks the presenter for the first page; idle runs its main-looper callbacks, so
        // shown holds that page before returning.
        helper.reload()
        idle()
        // shown is the live list, so later pages keep landing in it even after the caller clears
        // it.
        return model to shown
    }

    fun loadNext() = helper.loadNext()
}
