/*
 * Implements a playlist sheet's actions using the player, the playlist model and AudioGet
 * requests. Whether the playlist is the user's own and whether it has a link decide which of add
 * and remove apply. The track actions build an AudioGet request from the playlist's owner, id and
 * access key.
 */
package com.vk.music.bottomsheets.playlist

import android.content.Context
import com.vk.api.audio.AudioGet
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.events.MusicEventsPlaylistRemoved
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.playlist.isMine
import com.vk.music.stats.MusicStatsRefer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** What a playlist's sheet may do with it. */
interface PlaylistBottomSheetModel {
    fun refer(): MusicStatsRefer

    fun playShuffled(context: Context, playlist: Playlist)

    /** Puts the playlist's tracks after the player's current track. */
    fun addToPlayNext(): Observable<*>

    fun isFollowing(): Boolean

    fun canAdd(): Boolean

    fun addPlaylistToMyMusic(): Observable<Pair<Playlist, PlaylistLink>>

    fun canRemove(): Boolean

    /** Unfollows a followed playlist, deletes an own one. */
    fun removePlaylist(): Observable<Pair<Playlist, PlaylistLink>>
}

/** The sheet's actions on the playlist that [playlistModel] holds, through [player] and the API. */
class PlaylistBottomSheetModelImpl(
    private val playlist: Playlist,
    private val playlistModel: ModernPlaylistModel,
    private val player: PlayerModel,
    private val launchContext: MusicPlaybackLaunchContext
) : PlaylistBottomSheetModel {

    override fun refer() = launchContext

    /**
     * A new request is built on each call, so playShuffled and addToPlayNext share no request
     * state.
     */
    private fun tracks(playlist: Playlist) = AudioGet(playlist.ownerId).apply {
        setPlaylistId(playlist.id)
        setAccessKey(playlist.accessKey)
    }

    override fun playShuffled(context: Context, playlist: Playlist) =
            player.playShuffled(tracks(playlist).apply { enableShuffle() }.toObservable(), null, launchContext.copyWithFlags(2), false)

    override fun addToPlayNext(): Observable<*> =
            tracks(playlist).toObservable().observeOn(AndroidSchedulers.mainThread()).doOnNext { player.playNext(it) }

    override fun isFollowing() = playlist.link != null

    /**
     * Exactly one of canAdd and canRemove is true. A foreign playlist without a link can only be
     * added, while an own or linked one can only be removed.
     */
    override fun canAdd() = !playlist.isMine() && !isFollowing()

    override fun addPlaylistToMyMusic() = playlistModel.follow(playlist, launchContext)

    override fun canRemove() = playlist.isMine() || isFollowing()

    /**
     * The link check comes first, so an own playlist that also has a link goes through follow, the
     * same call as addPlaylistToMyMusic, and is not deleted.
     */
    override fun removePlaylist() = if (isFollowing()) {
        playlistModel.follow(playlist, launchContext)
    } else {
        // Only the delete path posts MusicEventsPlaylistRemoved, once for each emitted pair,
        // carrying that pair's playlist.
        playlistModel.deletePlaylist(playlist).doOnNext { Music.post(MusicEventsPlaylistRemoved(it.first)) }
    }
}
