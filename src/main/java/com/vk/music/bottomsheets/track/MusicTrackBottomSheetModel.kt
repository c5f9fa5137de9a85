/*
 * Serves a music-track bottom sheet for items of any type T, turning each item into a MusicTrack
 * with the supplied transformer and forwarding track, Boom and player calls to the three injected
 * models by delegation. Only the player model is passed to ModelHelper for saving, restoring and
 * releasing state. Loading recommendations fetches tracks for one track, queues them for playback
 * and shows progress while the request runs.
 */
package com.vk.music.bottomsheets.track

import android.os.Bundle
import com.vk.api.audio.AudioGetRecommendations
import com.vk.bridges.AuthBridge
import com.vk.core.extensions.withProgress
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.ActiveModel
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.model.ModernMusicTrackModel
import com.vk.music.logger.MusicLogger
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.PlaylistsExt
import com.vtosters.lite.R
import com.vtosters.lite.utils.ModelHelper
import io.reactivex.Observable

class MusicTrackBottomSheetModel<T>(
    private val transformer: (T) -> MusicTrack,
    private val launchContext: MusicPlaybackLaunchContext,
    private val playlist: Playlist?,
    private val shuffleEnabled: Boolean,
    private val trackModel: ModernMusicTrackModel,
    private val boomModel: BoomModel,
    private val playerModel: PlayerModel
) : MusicTrackSheetModel<T>,
    ModernMusicTrackModel by trackModel,
    BoomModel by boomModel,
    PlayerModel by playerModel {

    override fun getLaunchContext() =
        launchContext

    override fun transform(item: T) =
        transformer(item)

    override fun getPlaylist() =
        this.playlist

    override fun isShuffleEnabled() =
        this.shuffleEnabled

    override fun onResume() {
    }

    override fun restoreState(bundle: Bundle) {
        // Wraps the same single player model as saveState, so this expects a bundle written by
        // saveState.
        ModelHelper.restoreState(bundle, arrayOf<ActiveModel>(playerModel))
    }

    override fun saveState(): Bundle {
        val bundle = Bundle()
        ModelHelper.saveState(bundle, arrayOf<ActiveModel>(playerModel))
        return bundle
    }

    override fun release() {
        // Only the player model is handed over here; the track and Boom models are not released by
        // this method.
        ModelHelper.release(arrayOf<ActiveModel>(playerModel))
    }

    // Plays the recommendations right away, or shows a toast when there are none.
    override fun loadRecommendations(musicTrack: MusicTrack): Observable<VKList<MusicTrack>> {
        MusicLogger.debug("musicTrack: $musicTrack")
        return AudioGetRecommendations(100, musicTrack.getTrackId()).toObservable()
            .doOnNext {
                MusicLogger.log(AudioGetRecommendations::class.java.name)
                if (it.size > 0) {
                    // The queue gets no starting track (null), and its launch context is
                    // TRACK_RECOMMENDATIONS instead of this model's launchContext.
                    playerModel.playTracksInQueue(
                        null,
                        it,
                        MusicPlaybackLaunchContext.TRACK_RECOMMENDATIONS
                    )
                } else {
                    ToastUtils.show(R.string.music_no_recommendations_track)
                }
            }
            .map(RecommendationsMapper)
            .withProgress(AppContextHolder.context)
    }

    override fun isEditablePlaylist(): Boolean =
        getPlaylist()?.findOwnedBy(AuthBridge.get().currentUserId())?.let { PlaylistsExt.isEditable(it) } == true
}
