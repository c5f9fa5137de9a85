package com.vk.music.bottomsheets.track

import android.app.Activity
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.ActiveModel
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.model.ModernMusicTrackModel
import io.reactivex.Observable
import io.reactivex.functions.Function

/** What a track's sheet acts through, for items of type [T]. */
interface MusicTrackSheetActionsModel<T> : ModernMusicTrackModel, BoomModel {
    fun toMusicTrack(item: T): MusicTrack

    fun getLaunchContext(): MusicPlaybackLaunchContext

    /** The playlist the sheet was opened in, if any. */
    fun getPlaylist(): Playlist?

    /** Loads tracks like [track] and queues them in the player. */
    fun loadSimilarTracks(track: MusicTrack): Observable<VKList<MusicTrack>>
}

interface MusicTrackSheetModel<T> : MusicTrackSheetActionsModel<T>, ActiveModel {
    fun transform(item: T): MusicTrack

    fun isShuffleEnabled(): Boolean

    fun loadRecommendations(musicTrack: MusicTrack): Observable<VKList<MusicTrack>>

    fun isEditablePlaylist(): Boolean

    override fun toMusicTrack(item: T) = transform(item)

    override fun loadSimilarTracks(track: MusicTrack) = loadRecommendations(track)
}

/** The recommendations as they are played. */
object RecommendationsMapper : Function<VKList<MusicTrack>, VKList<MusicTrack>> {
    override fun apply(list: VKList<MusicTrack>) = list
}

/** Receives the playlist picker's answer for [listener]'s sheet. */
class PlaylistLifecycleListener(private val listener: Any) : com.vk.core.widget.LifecycleHandler.LifecycleListener {
    override fun getId(): String = "playlists_" + System.identityHashCode(listener)
}
