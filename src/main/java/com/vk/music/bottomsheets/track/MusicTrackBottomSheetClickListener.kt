/*
 * Handles the actions chosen from a music track's bottom sheet, turning each item into a
 * MusicTrack through the model and sending the action to the player, the model, a screen or a
 * dialog. An optional fallback listener sees every action first and wins when it handles it. Add,
 * fave, unfave, remove and similar-track loads share one disposable field, so a second request is
 * refused until the first one finishes and its doFinally clears the field. Adding to a playlist
 * starts a picker for a result through a LifecycleHandler installed at construction, and onDismiss
 * uninstalls that handler. A false return tells the caller the action was not handled.
 */
package com.vk.music.bottomsheets.track

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.vk.bridges.AuthBridge
import com.vk.bridges.SharingBridge
import com.vk.cameraui.builder.CameraBuilder
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.subscribeSafe
import com.vk.core.util.CollectionUtils
import com.vk.core.util.ToastUtils
import com.vk.core.widget.LifecycleHandler
import com.vk.dto.group.Group
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.artists.chooser.MusicArtistSelector
import com.vk.music.bottomsheets.action.MusicAction
import com.vk.music.common.BoomModel
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.fragment.PlaylistsFragment
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.PlaylistsExt
import com.vk.music.playlist.PlaylistsModel
import com.vk.music.playlist.modern.MusicPlaylistFragment
import com.vk.music.podcasts.episode.PodcastEpisodeFragment
import com.vk.music.ui.common.MusicUI
import com.vk.stat.scheme.SchemeStat
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.data.Groups
import io.reactivex.disposables.Disposable

/**
 * Generic over the sheet's item type T. Only the model knows how to turn T into a MusicTrack, so
 * every action goes through model.toMusicTrack first.
 */
class MusicTrackBottomSheetClickListener<T>(
    private val activity: Activity,
    private val model: MusicTrackSheetActionsModel<T>,
    private val fallbackListener: MusicAction.ActionListener<T>? = null,
    private val playerModel: PlayerModel = Music.Components.getPlayerModelProvider().get()
) : MusicAction.ActionListener<T>, DialogInterface.OnDismissListener {
    /**
     * Installed on the activity as soon as the listener is built, and released only in onDismiss.
     */
    private val lifecycleHandler = LifecycleHandler.install(activity)
    /**
     * Receives this listener. Its id keys the startActivityForResult call made for the playlist
     * picker.
     */
    private val lifecycleListener = PlaylistLifecycleListener(this)
    /**
     * A non-null value means an operation is still running. Each started operation sets it back to
     * null in doFinally, on success or on error.
     */
    private var disposable: Disposable? = null
    /**
     * Set to the item just before the playlist picker is launched.
     */
    private var pendingItem: T? = null

    companion object {
        /**
         * Request code sent with the playlist picker intent.
         */
        private const val PLAYLISTS_REQUEST_CODE = 1092
    }

    /**
     * Podcast tracks open their episode screen with the track code attached. Other tracks open
     * their album, and nothing happens when the album is null.
     */
    override fun openTrackSource(item: T) {
        val track: MusicTrack = model.toMusicTrack(item)
        if (track.isPodcast()) {
            val builder = PodcastEpisodeFragment.Builder(track.ownerId, track.id)
            builder.setTrackCode(track.trackCode)
            builder.open(activity)
        } else {
            track.album?.let {
                MusicPlaylistFragment.Builder(it).open(activity)
            }
        }
    }

    override fun handleAction(action: MusicAction, item: T): Boolean {
        // A null fallback counts as not handled, so the built-in handling runs.
        val fallbackHandled: Boolean = fallbackListener?.handleAction(action, item) ?: false
        if (fallbackHandled) return true

        val track = model.toMusicTrack(item)
        val launchContext: MusicPlaybackLaunchContext = model.getLaunchContext()
        // Each branch returns true when it acted. It returns false when the track is not eligible,
        // when another operation is running, or when the id is unknown.
        return when (action.getId()) {
            R.id.action_copy_to_profile -> if (model.canAddMusic(track)) {
                // Refuses a second add while any shared operation is still in flight.
                if (disposable != null) {
                    return false
                }
                disposable = addMusic(track, launchContext)
                true
            } else {
                false
            }
            R.id.action_remove_music -> if (model.canRemoveMusic(track)) {
                showRemoveDialog(track)
                true
            } else {
                false
            }
            // This branch has no eligibility check and always returns true.
            R.id.action_add_music_to_playlist -> {
                pendingItem = item
                lifecycleHandler.addListener(lifecycleListener)
                val id = lifecycleListener.getId()
                val fragmentBuilder: PlaylistsFragment.Builder = PlaylistsFragment.Builder()
                val currentPlaylist: Playlist? = model.getPlaylist()
                // With no current playlist, the picker gets PlaylistsModel.DEFAULT_PLAYLIST_ID.
                val currentPlaylistId = currentPlaylist?.id ?: PlaylistsModel.DEFAULT_PLAYLIST_ID
                fragmentBuilder.setCurrentPlaylistId(currentPlaylistId)
                fragmentBuilder.setTracks(CollectionUtils.newArrayList(track))
                fragmentBuilder.setSelectMode(true)
                // The picker's result comes back through the lifecycle handler under the
                // listener's id.
                lifecycleHandler.startActivityForResult(id, fragmentBuilder.buildIntent(activity), PLAYLISTS_REQUEST_CODE)
                true
            }
            // Restricted tracks get false here, so the groups dialog never opens for them.
            R.id.action_add_music_to_community -> if (!track.isRestricted()) {
                showAddToGroupsDialog(activity)
                true
            } else {
                false
            }
            R.id.action_playnext -> {
                // Queues just this one track. The toast is shown right after the call returns.
                playerModel.playNext(listOf(track))
                ToastUtils.show(R.string.player_playnext_ok)
                true
            }
            R.id.action_fave -> faveAudio(track, launchContext)
            R.id.action_unfave -> unFaveAudio(track, launchContext)
            R.id.action_open_boom -> if (!track.isRestricted()) {
                openBoomAudio(track, launchContext)
                true
            } else {
                false
            }
            R.id.action_track_recommendations -> {
                if (disposable != null) {
                    return false
                }
                // Uses the same busy guard and the same doFinally reset as the other network
                // operations.
                disposable = model.loadSimilarTracks(track)
                    .doFinally { disposable = null }
                    .subscribeSafe()
                true
            }
            R.id.action_share_music -> if (!track.isRestricted()) {
                SharingBridge.get().shareAttachment(activity, AudioAttachment(track))
                true
            } else {
                false
            }
            R.id.vertical_video_create -> {
                CameraBuilder(SchemeStat.EventScreen.STORY_VIEWER.name, "story_viewer_music_sheet").open(activity)
                true
            }
            R.id.action_show_artists -> {
                MusicArtistSelector.showForTrack(activity, track, launchContext)
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Returns false without starting anything while another operation holds the disposable.
     * Otherwise it wraps the model call with a toast and returns true.
     */
    private fun faveAudio(track: MusicTrack, launchContext: MusicPlaybackLaunchContext): Boolean {
        if (disposable != null) {
            return false
        }
        disposable = MusicUI.withToast(model.faveAudio(track, launchContext), R.string.podcast_toast_fave_done)
            .doFinally { disposable = null }
            .subscribeSafe()
        return true
    }

    private fun unFaveAudio(track: MusicTrack, launchContext: MusicPlaybackLaunchContext): Boolean {
        if (disposable != null) {
            return false
        }
        disposable = MusicUI.withToast(model.unFaveAudio(track, launchContext), R.string.podcast_toast_unfave_done)
            .doFinally { disposable = null }
            .subscribeSafe()
        return true
    }

    /**
     * Has no busy check of its own, so the caller must check disposable before calling it.
     */
    private fun addMusic(track: MusicTrack, launchContext: MusicPlaybackLaunchContext): Disposable =
        MusicUI.withToast(model.addMusic(track, launchContext), R.string.music_toast_audio_addition_done)
            .doFinally { disposable = null }
            .subscribeSafe()

    /**
     * Returns true even when Boom is disabled for the account and nothing opens.
     */
    private fun openBoomAudio(track: MusicTrack, launchContext: MusicPlaybackLaunchContext): Boolean {
        if (AuthBridge.get().getAccount().isBoomEnabled()) {
            model.openInBoom(activity, track, BoomModel.From.MENU, launchContext)
        }
        return true
    }

    private fun showRemoveDialog(track: MusicTrack) {
        val currentPlaylist: Playlist? = model.getPlaylist()
        // The playlist counts only when a copy owned by the current user exists.
        val currentUserPlaylist: Playlist? = currentPlaylist?.findOwnedBy(AuthBridge.get().currentUserId())
        // Remove from the user's copy of the current playlist only when that copy is editable
        val playlistToRemoveFrom: Playlist? = if (currentUserPlaylist != null && PlaylistsExt.isEditable(currentUserPlaylist)) {
            currentUserPlaylist
        } else {
            null
        }
        val dialog = VkAlertDialog.Builder(activity)
            .setTitle(R.string.music_title_remove)
            .setMessage(R.string.music_confirm_remove)
            .setPositiveButton(R.string.remove, DialogInterface.OnClickListener { _, _ ->
                if (disposable != null) {
                    return@OnClickListener
                }
                // A null playlist means the track is removed from the user's music. Otherwise it
                // is removed only from that playlist.
                if (playlistToRemoveFrom == null) {
                    disposable = MusicUI.withToast(model.removeMusic(track), R.string.music_removed)
                        .doFinally { disposable = null }
                        .subscribeSafe()
                } else {
                    disposable = MusicUI.withToast(model.removeMusicFromPlaylist(track, playlistToRemoveFrom), R.string.music_removed)
                        .doFinally { disposable = null }
                        .subscribeSafe()
                }
            })
            .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
            })
        dialog.show()
    }

    private fun showAddToGroupsDialog(context: Context) {
        val groups = arrayListOf<Group>()
        // Fills the empty list with groups.
        Groups.loadGroups(groups, 2)

        val playlistOwners = Music.Components.getSelectedOwnersModel().getSelectedOwnerIds()

        // names, ids and selection are parallel lists. Index 0 is always the user's own entry,
        // checked when the user's id is already a selected owner.
        val names = mutableListOf(context.resources.getString(R.string.music_playlists_for_me))
        val ids = mutableListOf(AuthBridge.get().currentUserId())
        val selection = mutableListOf(playlistOwners.contains(AuthBridge.get().currentUserId()))

        for (group in groups) {
            // Group owner ids are stored as negatives, so a group id of 15 or of -15 both become
            // -15. This keeps them apart from the positive user id.
            selection += playlistOwners.contains(-Math.abs(group.id))
            ids += -Math.abs(group.id)
            names += group.name
        }

        val alertBuilder = VkAlertDialog.Builder(context)
        alertBuilder.setTitle(R.string.share_on_page)
        alertBuilder.setMultiChoiceItems(
            names.toTypedArray<CharSequence>(),
            selection.toBooleanArray(),
            DialogInterface.OnMultiChoiceClickListener { _, which, isChecked ->
                selection[which] = isChecked
            }
        )
        alertBuilder.setPositiveButton(
            R.string.done,
            DialogInterface.OnClickListener { _, _ ->
                val selectedIds: ArrayList<Int> = arrayListOf()
                // Keeps the ids at the checked indices. For example, ids [u, -15, -20] with
                // selection [true, false, true] give [u, -20].
                ids.forEachIndexed { idx, id ->
                    if (selection[idx]) {
                        selectedIds += id
                    }
                }
                // Replaces the whole selected-owner set, passing along the currently playing
                // track.
                Music.Components.getSelectedOwnersModel().setSelectedOwnerIds(selectedIds, playerModel.getCurrentTrack())
            })
        alertBuilder.setNegativeButton(R.string.cancel, null)
        alertBuilder.show()
    }

    /**
     * Releases the LifecycleHandler installed in the constructor, so the sheet's dismissal has to
     * be routed to this listener.
     */
    override fun onDismiss(di: DialogInterface) {
        LifecycleHandler.uninstall(activity, lifecycleHandler)
    }
}
