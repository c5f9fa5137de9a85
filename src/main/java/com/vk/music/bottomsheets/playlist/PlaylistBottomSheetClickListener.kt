/*
 * Handles clicks from the playlist bottom sheet, mapping each action id to sharing, copying a
 * link, choosing an artist, playing, adding, removing or editing. Returning true means the click
 * was handled. It returns false for unknown ids, for add or remove when the model no longer
 * permits it, and when no Activity is available for the artist picker. The play-next, add and
 * remove requests each keep their subscription in a field while held, which blocks a second
 * request of the same kind. onDismiss calls dispose on whichever of these fields are still set.
 */
package com.vk.music.bottomsheets.playlist

import android.content.Context
import android.content.DialogInterface

import com.vk.bridges.SharingBridge
import com.vk.core.extensions.subscribeSafe
import com.vk.core.util.ToastUtils
import com.vk.core.util.toActivity
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.im.ui.utils.ClipboardUtils
import com.vk.music.artists.chooser.MusicArtistSelector
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.fragment.EditPlaylistFragment
import com.vk.music.playlist.modern.MusicPlaylistFragment
import com.vk.music.playlist.toUrl
import com.vk.music.ui.common.MusicUIDialogs

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

class PlaylistBottomSheetClickListener(
    private val context: Context,
    private val playlist: Playlist,
    private val model: PlaylistBottomSheetModel
) : MusicAction.ActionListener<Playlist>, DialogInterface.OnDismissListener {

    /**
     * Non-null from the start of a request until its Action sets it back to null.
     */
    private var playNextDisposable: Disposable? = null
    private var addToMyMusicDisposable: Disposable? = null
    private var removeDisposable: Disposable? = null

    /**
     * Every branch that does not return false early reaches the final return true.
     */
    override fun onActionClick(action: MusicAction, entity: Playlist): Boolean {
        when (action.id) {
            R.id.music_bottom_sheet_action_share -> {
                SharingBridge
                    .get()
                    .share(context, playlist)
            }
            R.id.music_bottom_sheet_action_share_link -> {
                // Copies the playlist's toUrl result, then confirms with a toast.
                ClipboardUtils.copyText(context, playlist.toUrl())
                ToastUtils.show(R.string.action_is_completed)
            }
            R.id.music_bottom_sheet_action_add_artist -> {
                // The artist picker needs an Activity. If the context cannot provide one, the
                // click reports false.
                val activity = context.toActivity() ?: return false
                MusicArtistSelector.showForPlaylist(activity, playlist, model.refer())
            }
            R.id.music_bottom_sheet_action_play_shuffle -> {
                model.playShuffled(context, playlist)
            }
            R.id.music_bottom_sheet_action_play_next -> {
                // A second tap while a request is still held is ignored, but the click still
                // returns true.
                if (playNextDisposable == null) {
                    playNextDisposable = model.addToPlayNext()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(Action {
                            playNextDisposable = null
                        }).subscribeSafe()
                }
            }
            R.id.music_bottom_sheet_action_add_playlist -> {
                // canAdd is checked again at click time. If it fails, the method returns false and
                // no request starts.
                if (model.canAdd()) {
                    if (addToMyMusicDisposable == null) {
                        // The destructured playlist shadows the field, so this.playlist is what
                        // marks the sheet's own instance as followed and stores the returned link.
                        addToMyMusicDisposable = model.addPlaylistToMyMusic()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(Consumer<Pair<Playlist, PlaylistLink>> { (playlist, link) ->
                                this.playlist.followed = true
                                this.playlist.link = link
                            })
                            .doFinally(Action {
                                // Clearing the field lets the guard above accept the next tap.
                                addToMyMusicDisposable = null
                            }).subscribeSafe()
                    }
                } else {
                    return false
                }
            }
            R.id.music_bottom_sheet_action_remove_from_my_playlist -> {
                if (model.canRemove()) {
                    // The request starts only after the user confirms in the dialog, and the guard
                    // is checked at that moment. The click returns true whether or not the user
                    // confirms.
                    MusicUIDialogs.confirmRemove(context, playlist) {
                        if (removeDisposable == null) {
                            // On success, the sheet's own playlist is marked as not followed and
                            // its link is cleared.
                            removeDisposable = model.removePlaylist()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(Consumer<Pair<Playlist, PlaylistLink>> { (playlist, link) ->
                                    this.playlist.followed = false
                                    this.playlist.link = null
                                })
                                .doFinally(Action {
                                    removeDisposable = null
                                }).subscribeSafe()
                        }
                    }
                } else {
                    return false
                }
            }
            R.id.music_bottom_sheet_action_edit_playlist -> {
                EditPlaylistFragment.Builder()
                    .setPlaylist(playlist)
                    .open(context)
            }
            else -> return false
        }
        return true
    }

    /**
     * Opens the page of the tapped playlist t rather than the field.
     */
    override fun onPlaylistClick(t: Playlist) {
        MusicPlaylistFragment.Builder(t)
            .open(context)
    }

    /**
     * The fields are not set back to null here. Each one is cleared only by its request's own
     * Action.
     */
    override fun onDismiss(d: DialogInterface?) {
        addToMyMusicDisposable?.dispose()
        removeDisposable?.dispose()
        playNextDisposable?.dispose()
    }
}
