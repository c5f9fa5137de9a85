/*
 * Drives a music playlist screen by turning playlist model events, paged loads and user actions
 * into calls on the view and the player. A subscription to the model's event stream is made at
 * construction and handed to the shared subscriptions container, which also holds every later load
 * and follow subscription. Paged data comes in through the pagination callbacks: loadNext and
 * reload ask the model for an observable, and onNewData subscribes to it to refresh the header,
 * track list and total count. Playback actions all build their launch context through
 * playbackLaunchContext, so every play, shuffle and page load gets the same context.
 */
package com.vk.music.playlist.modern

import android.content.Context

import base.screen.contract.BaseScreenContract

import com.vk.api.audio.AudioGet
import com.vk.api.audio.AudioGetPlaylist
import com.vk.bridges.AuthBridge
import com.vk.core.extensions.subscribeSafe
import com.vk.core.extensions.wrapProgress
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.lists.PaginationHelper
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.events.MusicEventsPlaylist
import com.vk.music.events.MusicEventsPlaylistAdded
import com.vk.music.events.MusicEventsPlaylistChanged
import com.vk.music.events.MusicEventsPlaylistEdited
import com.vk.music.events.MusicEventsPlaylistRemoved
import com.vk.music.events.MusicEventsPlaylistTracks
import com.vk.music.logger.MusicLogger
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.playlist.isEditable
import com.vk.music.playlist.isMine
import com.vk.music.stats.MusicStatsTracker
import com.vk.music.ui.common.MusicUI

import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * Acts as both the screen contract and the paged data provider; playlist holds the value given at
 * creation, while the current playlist is always read from playlistModel.
 */
internal class MusicPlaylistContractPresenter(
    private val view: MusicPlaylistContractView,
    private val playlist: Playlist?,
    private val launchContext: MusicPlaybackLaunchContext?,
    private val subscriptions: MusicPlaylistContract,
    private val player: PlayerModel,
    val playlistModel: ModernPlaylistModel,
    private val boomModel: BoomModel,
    private val statsTracker: MusicStatsTracker
) : BaseScreenContract, PaginationHelper.PagedDataProvider<AudioGetPlaylist.Response> {

    /**
     * Set by markPendingUpdate and read once by the next header refresh in onNewData, which then
     * clears it, so the header is forced to update only on that one response.
     */
    private var pendingPlaylistUpdate = false

    /**
     * Subscribed at construction, so events can reach the view before onViewReady runs; stream
     * errors are only logged.
     */
    private val eventsDisposable = playlistModel.observeEvents().subscribe(object : Consumer<MusicEventsPlaylist> {
        override fun accept(event: MusicEventsPlaylist) {
            when (event) {
                is MusicEventsPlaylistTracks -> {
                    // Only a track event replaces the track list; the other refresh events reuse
                    // the model's tracks and leave the list alone.
                    val data = PlaylistScreenData(
                        header = event.playlist,
                        tracks = event.tracks,
                        updatable = true,
                        updateTracks = true)
                    view.showPlaylist(data, playerModel())
                }
                is MusicEventsPlaylistRemoved -> {
                    view.onPlaylistRemoved()
                }
                is MusicEventsPlaylistAdded -> {
                    // Added and changed events refresh the header only for editable playlists and
                    // never touch the main button.
                    val data = PlaylistScreenData(
                        header = event.playlist,
                        tracks = playlistModel.tracksOf(event.playlist),
                        updatable = true,
                        updatePlaylistHeader = event.playlist.isEditable(),
                        updateTracks = false,
                        updateMainButton = false)
                    view.showPlaylist(data, playerModel())
                    view.onPlaylistAdded(event.details)
                }
                is MusicEventsPlaylistChanged -> {
                    val data = PlaylistScreenData(
                        header = event.playlist,
                        tracks = playlistModel.tracksOf(event.playlist),
                        updatable = true,
                        updatePlaylistHeader = event.playlist.isEditable(),
                        updateTracks = false,
                        updateMainButton = false)
                    view.showPlaylist(data, playerModel())
                    view.onPlaylistChanged(event.details)
                }
                is MusicEventsPlaylistEdited -> {
                    view.onPlaylistEdited()
                }
            }
        }
    }, Consumer { MusicLogger.error(it) })

    init {
        // The container owns this subscription, so it is disposed together with the load
        // subscriptions made later.
        subscriptions.addDisposable(eventsDisposable)
    }

    fun playbackLaunchContext(): MusicPlaybackLaunchContext {
        // No current playlist gives NONE. A launch context passed in takes priority; otherwise,
        // for example, ownerId -5 for another user gives GROUP_PLAYLIST and a positive foreign id
        // gives USER_PLAYLIST.
        val playlist = currentPlaylist() ?: return MusicPlaybackLaunchContext.NONE
        val context = launchContext ?: when {
            isOwnPlaylist() -> MusicPlaybackLaunchContext.MY_PLAYLIST
            playlistModel.ownerId < 0 -> MusicPlaybackLaunchContext.GROUP_PLAYLIST
            else -> MusicPlaybackLaunchContext.USER_PLAYLIST
        }
        return context.copyWithPlaylistInfo(playlist)
    }

    fun playerModel(): PlayerModel = player

    fun currentPlaylist(): Playlist? = playlistModel.playlist

    fun isOwnPlaylist(): Boolean = AuthBridge.get().isCurrentUser(playlistModel.ownerId)

    override fun onViewReady() {
        super.onViewReady()
        // Shows whatever the model already holds, without the updatable flag; nothing is shown
        // until the model has a playlist.
        val playlist = playlistModel.playlist ?: return
        val data = PlaylistScreenData(
            header = playlist,
            tracks = playlistModel.tracksOf(playlist),
            updatePlaylistHeader = true)
        view.showPlaylist(data, player)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released together with the view, so a presenter that outlives its view has
        // no live player.
        player.release()
    }

    fun shuffle(context: Context) {
        // Requests up to 200 tracks from offset 0 with server shuffle, showing progress while the
        // request runs.
        val audioGet = AudioGet(playlistModel.ownerId)
        audioGet.setPlaylistId(playlistModel.playlistId)
        audioGet.setOffset(0)
        audioGet.setCount(200)
        audioGet.setAccessKey(playlistModel.accessKey)
        audioGet.enableShuffle()

        val observable = audioGet.toObservable()
                .wrapProgress(context)
        statsTracker.trackPlay("shuffle")
        // Passes both the shuffled request and the tracks already loaded, plus whether the list is
        // complete, so the player can choose its source.
        player.playShuffled(observable, playlistModel.tracks, playbackLaunchContext().copyWithFlags(2), playlistModel.isFullyLoaded())
    }

    /**
     * A page size of 100 is used when no helper is given.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper?) = playlistModel.loadPage(playbackLaunchContext(), offset, helper?.getPageSize() ?: 100)

    override fun reload(helper: PaginationHelper?, fromScratch: Boolean) = playlistModel.reload(playbackLaunchContext(),
            helper?.getPageSize() ?: 100)

    override fun onNewData(observable: Observable<AudioGetPlaylist.Response>?, fromScratch: Boolean, helper: PaginationHelper?) {
        subscriptions.addDisposable(observable?.subscribe({
            // Update header
            val playlist = it.playlist
            // The header is refreshed only when the screen started without a playlist or this is a
            // reload from scratch, which keeps a playlist passed in from being replaced by each
            // page.
            if (playlist != null && (this.playlist == null || fromScratch)) {
                val data = PlaylistScreenData(
                    header = it.playlist,
                    tracks = playlistModel.tracksOf(it.playlist),
                    updatable = true,
                    updatePlaylistHeader = pendingPlaylistUpdate)
                view.showPlaylist(data, playerModel())
                pendingPlaylistUpdate = false
            }

            // Update tracks
            if (currentPlaylist()?.tracksHidden != true) {
                view.showTracks(it.musicTracks, !playlistModel.isFullyLoaded(), fromScratch)
            }

            // Update meta info
            helper?.setTotalCount(playlistModel.playlist?.trackCount ?: 0)
        }, {
            MusicLogger.error(it)
            view.onError()
        }))
    }

    fun playTrack(track: MusicTrack) {
        statsTracker.trackPlay("single")
        player.play(track, playlistModel.tracks, playbackLaunchContext())
    }

    /**
     * The result is ignored; only failures are logged.
     */
    fun loadTracks(tracks: List<MusicTrack>) = subscriptions.addDisposable(playlistModel.loadTracks(tracks)
            .subscribe({ }, { MusicLogger.error(it) }))

    fun openInBoom(context: Context) {
        currentPlaylist()?.let { boomModel.openPlaylist(context, it.id, it.ownerId, it.accessKey, BoomModel.From.PLAYLIST_SCREEN,
                launchContext ?: MusicPlaybackLaunchContext.NONE) }
    }

    fun playAll() {
        val playlist = playlistModel.playlist ?: return
        // Counts as empty only when the reported count and the loaded list are both empty, with a
        // null list taken as 0; an empty editable playlist opens the editor instead of playing.
        if (playlist.trackCount <= 0 && playlistModel.tracks?.size ?: 0 <= 0) {
            if (playlist.isEditable()) {
                openWithTracks()
            }
            return
        }

        statsTracker.trackPlay("all")
        player.play(null, playlistModel.tracks, playbackLaunchContext())
    }

    fun onMainAction() {
        val playlist = playlistModel.playlist ?: return

        // Own playlists open the editor, while any other playlist is followed.
        if (playlist.isMine()) {
            openWithTracks()
        } else {
            openPlaylist(playlist)
        }
    }

    fun markPendingUpdate() {
        pendingPlaylistUpdate = true
    }

    private fun openWithTracks() {
        val playlist = playlistModel.playlist ?: return
        // The editor opens only once both the playlist and its tracks are loaded; otherwise
        // nothing happens.
        val tracks = playlistModel.tracks ?: return

        view.openEditor(playlist, tracks, playlistModel.getEditMode())
    }

    private fun openPlaylist(playlist: Playlist) {
        // The follow request is wrapped with the follow notification and tracked by the container,
        // so it is disposed with the other subscriptions.
        subscriptions.addDisposable(MusicUI.withNotifications(playlistModel.follow(
                playlist,
                launchContext ?: MusicPlaybackLaunchContext.NONE
        ), MusicUI.Notifications.followPlaylist()).subscribeSafe())
    }
}
