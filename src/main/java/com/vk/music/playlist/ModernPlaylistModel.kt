/*
 * Keeps a client-side model of one music playlist: its identifiers, metadata and a paged track
 * list, held in a single PlaylistModelData that AudioGetPlaylist, AudioAddToPlaylist and the
 * playlist event stream all write into. The first-page loadPage (offset 0) creates the track list,
 * and the offset overload appends to it, so the first page has to be loaded before later pages.
 * observePlaylistEvents keeps that data in step with changes posted elsewhere for the same
 * playlist. State is saved to and restored from SerializerCache under cacheKey, not through the
 * Bundle.
 */
package com.vk.music.playlist

import android.annotation.SuppressLint
import android.os.Bundle

import com.vk.api.audio.AudioAddToPlaylist
import com.vk.api.audio.AudioDeletePlaylist
import com.vk.api.audio.AudioFollowPlaylist
import com.vk.api.audio.AudioGetPlaylist
import com.vk.common.cache.SerializerCache
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.music.common.ActiveModel
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.events.MusicEventsPlaylist
import com.vk.music.events.MusicEventsPlaylistAdded
import com.vk.music.events.MusicEventsPlaylistChanged
import com.vk.music.events.MusicEventsPlaylistTracks
import com.vk.music.events.PlaylistEvent
import com.vk.music.events.PlaylistTrackRemovedEvent
import com.vk.music.events.PlaylistTracksAddedEvent
import com.vk.music.logger.MusicLogger
import com.vk.music.stats.MusicStatsRefer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.Pair

class ModernPlaylistModel(
        private val cacheKey: String,
        playlistId: Int,
        ownerId: Int,
        accessKey: String?,
        playlist: Playlist? = null
) : ActiveModel {

    /**
     * Replaced wholesale by restoreState, so no reference to the old instance should be kept
     * across a restore.
     */
    private var playlistData: PlaylistModelData

    init {
        val data = PlaylistModelData()
        data.playlist = playlist
        data.ownerId = ownerId
        data.playlistId = playlistId
        data.accessKey = accessKey
        playlistData = data
    }

    /**
     * canonicalName is null for anonymous and local classes, so the !! throws for them; every
     * model built from the same class shares one cache entry.
     */
    constructor(cl: Class<*>, playlistId: Int, ownerId: Int, accessKey: String?, playlist: Playlist?)
            : this(cl.canonicalName!!, playlistId, ownerId, accessKey, playlist)

    constructor(cacheKey: String, playlist: Playlist)
            : this(cacheKey, playlist.id, playlist.ownerId, playlist.accessKey, playlist)

    val playlist: Playlist? get() = playlistData.playlist

    val playlistId: Int get() = playlistData.playlistId

    val canLoadMore: Boolean get() = playlistData.canLoadMore

    val ownerId: Int get() = playlistData.ownerId

    val accessKey: String? get() = playlistData.accessKey

    val offset: Int get() = playlistData.offset

    val tracks: List<MusicTrack>? get() = playlistData.tracks


    /**
     * A playlist counts as followed exactly when it carries a link, and followOrUnfollow branches
     * on this.
     */
    fun isFollowed(playlist: Playlist?): Boolean = playlist?.link != null

    private fun requestPlaylist(playbackContext: MusicPlaybackLaunchContext,
                                offset: Int,
                                chunkSize: Int,
                                isNeedInfo: Boolean,
                                isNeedPlaylist: Boolean
    ): Observable<AudioGetPlaylist.Response> = AudioGetPlaylist.Builder(
            playlistData.ownerId,
            playlistData.playlistId,
            playbackContext.refer()
    ).apply {
        setNeedInfo(isNeedInfo)
        setNeedPlaylist(isNeedPlaylist)
        setOffset(offset)
        setCount(chunkSize)
        setAccessKey(playlistData.accessKey)
    }
            .build(AudioGetPlaylist.DEFAULT_FIELDS).toObservable().doOnNext { response ->
                if (isNeedInfo) {
                    playlistData.info = response.info
                }
                if (isNeedPlaylist) {
                    playlistData.playlist = response.playlist
                }
                // Offset 0 replaces the list with the response's tracks; any other offset appends
                // to it, which does nothing while tracks is still null.
                if (offset == 0) {
                    playlistData.tracks = response.tracks
                } else {
                    playlistData.tracks?.addAll(response.tracks)
                }
                // The offset becomes the requested offset plus chunkSize, not plus the number of
                // tracks returned: with offset 0 and chunk 100, a reply of 37 tracks still sets
                // offset to 100, but canLoadMore becomes false.
                playlistData.offset = offset + chunkSize
                // Reads the playlist and tracks just stored above, so the total from a playlist
                // fetched in this same response is already used.
                val isAllLoaded = playlist?.trackCount != null && playlist?.trackCount == tracks?.size
                // More pages may follow only after a full chunk while the playlist is not complete yet
                playlistData.canLoadMore = response.tracks.size == chunkSize && !isAllLoaded
            }

    /**
     * First page: asks for info and the playlist object along with the tracks, and resets the list
     * because offset is 0.
     */
    fun loadPage(playbackContext: MusicPlaybackLaunchContext, chunkSize: Int = 100) = requestPlaylist(
            playbackContext,
            0,
            chunkSize,
            true,
            true
    )

    /**
     * Later pages skip info and playlist, keeping the ones from the first page and only extending
     * the track list.
     */
    fun loadPage(
            playbackContext: MusicPlaybackLaunchContext,
            offset: Int,
            chunkSize: Int = 100
    ): Observable<AudioGetPlaylist.Response> {
        return requestPlaylist(
                playbackContext,
                offset,
                chunkSize,
                false,
                false
        )
    }

    fun addTracks(tracks: List<MusicTrack>): Observable<AudioAddToPlaylist.Result> = AudioAddToPlaylist.Builder().apply {
        tracks.forEach { track ->
            this.addTrack(track)
        }
        this.setPlaylistId(playlistData.playlistId)
        setOwnerId(playlistData.ownerId)
    }
            .build().toObservable().doOnNext { response: AudioAddToPlaylist.Result ->
                playlistData.playlist = response.playlist
                // Server ids are copied onto the tracks by position only when one id came back per
                // track; otherwise the tracks keep their old ids.
                if (response.ids.size == tracks.size) {
                    tracks.forEachIndexed { i, it ->
                        it.setIds(it.ownerId, response.ids[i])
                    }
                }
                // A track already in the local list is taken out, and each one is put at the
                // front, so each added track ends up ahead of the earlier ones.
                playlistData.tracks?.let { it ->
                    tracks.forEach { track ->
                        it.remove(track)
                        it.add(0, track)
                    }
                }

                // Only tracks whose id the server returned are announced, in reverse order of the
                // input list.
                Music.post(PlaylistTracksAddedEvent(response.playlist, tracks.filter { response.ids.contains(it.id) }.reversed()))
            }

    fun observePlaylistEvents(): Observable<PlaylistEvent> {
        // Events for other playlists are dropped, and so is every event while no playlist is
        // loaded yet, because the filter then yields false.
        return Music.events().ofType(PlaylistEvent::class.java).observeOn(AndroidSchedulers.mainThread()).filter { playlistEvent ->
            playlistData.playlist?.let {
                it.uniqueId() == playlistEvent.playlist.uniqueId()
            } ?: false
        }.doOnNext { event ->
            MusicLogger.log(event)
            when (event) {
                is PlaylistTrackRemovedEvent -> {
                    // A removal is applied only when the event's playlist equals the current one
                    // and a track list exists; a track that is not found leaves the list
                    // unchanged.
                    if (event.playlist == playlistData.playlist && tracks != null) {
                        playlistData.playlist = event.playlist
                        val trackIndex = playlistData.tracks?.indexOf(event.track) ?: -1
                        if (trackIndex != -1) {
                            playlistData.tracks?.removeAt(trackIndex)?.let {
                                // The removed track is tagged with this playlist's uniqueId, or
                                // -1L when the playlist has become null.
                                it.playlistUniqueId = playlist?.uniqueId() ?: -1L
                            }
                        }
                    }
                }
                is PlaylistTracksAddedEvent -> {
                    if (event.playlist == playlistData.playlist && tracks != null) {
                        playlistData.playlist = event.playlist
                        playlistData.tracks?.addAll(event.tracks.minus(playlistData.tracks ?: arrayListOf()))
                    }
                }
                else -> {
                    // Any other event about this playlist just replaces the stored playlist
                    // object.
                    playlistData.playlist = event.playlist
                }
            }
        }

    }

    fun followOrUnfollow(playlist: Playlist, refer: MusicStatsRefer): Observable<Pair<Playlist, PlaylistLink>> {
        return if (isFollowed(playlist)) {
            val id = playlist.link?.id
            val ownerId = playlist.link?.ownerId
            // A link missing its id or owner yields an empty stream, so no request is made and
            // nothing is emitted.
            if (id == null || ownerId == null) {
                Observable.empty()
            } else {
                // Unfollowing deletes the linked copy by the link's id and owner, then emits a
                // link built from the original playlist's id and owner after clearing
                // playlist.link.
                AudioDeletePlaylist(id, ownerId).toObservable()
                        .map { PlaylistLink(playlist.id, playlist.ownerId) }
                        .doOnNext { playlist.link = null }
                        .map { playlist to it }
            }
        } else {
            // Following stores the returned link on the playlist object passed in, which may
            // differ from the model's own playlist.
            AudioFollowPlaylist(playlist.id, playlist.ownerId, playlist.accessKey, refer.refer()).toObservable()
                    .doOnNext { playlist.link = it }
                    .map { playlist to it }
        }
    }

    /**
     * Deletes by the playlist's own id and owner and clears its link, emitting a link made from
     * those same values.
     */
    fun deletePlaylist(playlist: Playlist): Observable<Pair<Playlist, PlaylistLink>> =
            AudioDeletePlaylist(playlist.id, playlist.ownerId).toObservable()
                    .doOnNext { playlist.link = null }
                    .map { playlist to PlaylistLink(playlist.id, playlist.ownerId) }

    fun isFullyLoaded(): Boolean = !canLoadMore

    /** The first page again, for the screen's reload. */
    fun reload(playbackContext: MusicPlaybackLaunchContext, chunkSize: Int) = loadPage(playbackContext, chunkSize)

    /** The playlist's events as a screen shows them: a track change carries the list as it now is. */
    fun observeEvents(): Observable<MusicEventsPlaylist> = observePlaylistEvents().map { event ->
        event as? MusicEventsPlaylist ?: MusicEventsPlaylistTracks(event.playlist, playlistData.tracks.orEmpty())
    }

    /** The loaded tracks, when [playlist] is this model's playlist. */
    fun tracksOf(playlist: Playlist): List<MusicTrack>? = if (playlist == this.playlist) tracks else null

    fun loadTracks(tracks: List<MusicTrack>) = addTracks(tracks)

    /** The editor changes the user's own playlist, else saves a copy of it as the user's. */
    fun getEditMode(): Boolean = playlist?.isEditable() == true

    /** Follows or unfollows [playlist] and tells the bus: added with the user's copy, or changed. */
    fun follow(playlist: Playlist, refer: MusicStatsRefer): Observable<Pair<Playlist, PlaylistLink>> =
            followOrUnfollow(playlist, refer).doOnNext { (p, link) ->
                p.followed = p.link != null
                Music.post(if (p.followed) MusicEventsPlaylistAdded(p, link) else MusicEventsPlaylistChanged(p, link))
            }

    @SuppressLint("CheckResult")
    override fun restoreState(savedInstanceState: Bundle?) {
        // The Bundle is ignored; playlistData is replaced by whatever the cache holds for
        // cacheKey.
        SerializerCache.load<PlaylistModelData>(cacheKey, true).subscribe {
            playlistData = it
        }
    }

    override fun release() {
    }

    override fun saveState(): Bundle {
        // The data is written to the cache, and the empty Bundle returned carries no state of its
        // own.
        SerializerCache.save(cacheKey, playlistData)
        return Bundle.EMPTY
    }

    override fun stop() {
    }
}
