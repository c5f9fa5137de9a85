/*
 * Builds and shows the bottom sheet for one playlist, made of a header row followed by a list of
 * actions. buildActions chooses which actions appear and in what order, based on the playlist's
 * state, the current user and the model's permissions, and picks each icon by theme. show wraps
 * the click listener in one AutoDismissListener that both the header adapter and the action
 * adapter use, then links that listener's dismiss callback to the displayed dialog. disableHeader
 * only has an effect if it is called before show, because show reads headerAllowed when it creates
 * the header adapter.
 */
package com.vk.music.bottomsheets.playlist

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity

import com.vk.bridges.AuthBridge
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.dto.music.Playlist
import com.vk.music.bottomsheets.AutoDismissListener
import com.vk.music.bottomsheets.MusicBottomSheetDisplayer
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.bottomsheets.actions.MusicBottomSheetActionAdapter
import com.vk.music.playlist.canEdit
import com.vk.music.playlist.hasArtist
import com.vk.music.playlist.hasAuthors

class PlaylistBottomSheet(
    private val playlist: Playlist,
    private val model: PlaylistBottomSheetModel
) {

    /**
     * Read only in show and cleared only by disableHeader.
     */
    private var headerAllowed = true

    /**
     * Example: pickByTheme(ic_edit_24, ic_edit_outline_28) returns ic_edit_24 when MilkshakeHelper
     * is enabled and ic_edit_outline_28 otherwise.
     */
    fun pickByTheme(milkshake: Int, classic: Int): Int {
        return if (MilkshakeHelper.isEnabled()) {
            milkshake
        } else {
            classic
        }
    }

    private fun buildActions(model: PlaylistBottomSheetModel): List<MusicAction> {
        val actions = mutableListOf<MusicAction>()

        // Editing is offered only when the playlist, viewed for the current user's id, passes
        // canEdit.
        if (playlist.forUser(AuthBridge.get()
                .currentUserId())
                .canEdit()
        ) {
            actions += MusicAction(
                R.id.music_bottom_sheet_action_edit_playlist,
                pickByTheme(R.drawable.ic_edit_24, R.drawable.ic_edit_outline_28),
                R.string.title_editing_playlist
            )
        }

        when {
            // Remove is checked before add, so at most one of the two actions appears. The remove
            // label reads "remove from my music" when the user is following the playlist and
            // "delete playlist" otherwise.
            model.canRemove() -> {
                val resId = if (model.isFollowing()) {
                    R.string.remove_from_my_music
                } else {
                    R.string.delete_playlist
                }
                actions += MusicAction(
                    R.id.music_bottom_sheet_action_remove_from_my_playlist,
                    pickByTheme(R.drawable.ic_delete_24, R.drawable.ic_delete_outline_28),
                    resId
                )
            }
            model.canAdd() -> {
                actions += MusicAction(
                    R.id.music_bottom_sheet_action_add_playlist,
                    pickByTheme(R.drawable.ic_add_24, R.drawable.ic_add_outline_28),
                    R.string.add_to_my_music
                )
            }
        }

        // Play next needs a playlist that is not blocked and has at least one track. Its icon is
        // the same in both themes.
        if (!playlist.blocked && playlist.trackCount > 0) {
            actions += MusicAction(
                R.id.music_bottom_sheet_action_play_next,
                R.drawable.play_last_outline_28,
                R.string.play_next
            )
        }

        // Both branches use the same action id and differ only in the title, which names the
        // artist or the authors. A playlist with neither gets no such action.
        if (playlist.hasArtist()) {
            actions += MusicAction(
                R.id.music_bottom_sheet_action_add_artist,
                pickByTheme(R.drawable.ic_user_24, R.drawable.ic_user_outline_28),
                R.string.playlist_bottom_sheet_artist_title
            )
        } else if (playlist.hasAuthors()) {
            actions += MusicAction(
                R.id.music_bottom_sheet_action_add_artist,
                pickByTheme(R.drawable.ic_user_24, R.drawable.ic_user_outline_28),
                R.string.playlist_bottom_sheet_authors_title
            )
        }

        // Blocked playlists lose shuffle, share and copy link. Shuffle also needs a track, while
        // the two share actions only need the playlist to be unblocked.
        if (!playlist.blocked) {
            if (playlist.trackCount > 0) {
                actions += MusicAction(
                    R.id.music_bottom_sheet_action_play_shuffle,
                    pickByTheme(R.drawable.ic_shuffle_24, R.drawable.ic_shuffle_outline_28),
                    R.string.player_shuffle
                )
            }
            actions += MusicAction(
                R.id.music_bottom_sheet_action_share,
                pickByTheme(R.drawable.ic_shared_24, R.drawable.ic_sharing_standalone_outline_28),
                R.string.share
            )
            actions += MusicAction(
                R.id.music_bottom_sheet_action_share_link,
                pickByTheme(R.drawable.ic_chain_24, R.drawable.ic_copy_link_28),
                R.string.hint_copy_link
            )
        }

        // Example: for a blocked playlist that the user cannot edit and can add, and that has no
        // artist or authors, the result is only [add].
        return actions
    }

    /**
     * Returns this so the call can be chained before show.
     */
    fun disableHeader(): PlaylistBottomSheet {
        headerAllowed = false
        return this
    }

    /**
     * Nothing is shown for an activity that is not an AppCompatActivity. With no listener given, a
     * PlaylistBottomSheetClickListener is created for this playlist and model.
     */
    fun show(activity: Activity, actionListener: MusicAction.ActionListener<Playlist>? = null) {
        ((activity as? AppCompatActivity))?.apply {
            val actionListenerInternal = actionListener ?: PlaylistBottomSheetClickListener(this, playlist, model)
            // The header adapter and the action adapter report clicks through this same wrapper.
            val closeListener = AutoDismissListener(actionListenerInternal)
            val actions = buildActions(model)
            val headerAdapter = PlaylistHeaderAdapter(closeListener, headerAllowed).also {
                it.setItem(playlist)
            }
            val actionAdapter = MusicBottomSheetActionAdapter(playlist, closeListener).also {
                it.setItems(actions)
            }
            // The header adapter comes first so the header sits above the actions. The trailing
            // lambda does nothing.
            val dialog = MusicBottomSheetDisplayer(
                listOf(headerAdapter, actionAdapter)
            ) { }
            dialog.show(this, tag)
            // The dismiss callback is attached after show and closes this dialog.
            closeListener.setOnDismiss {
                dialog.dismiss()
            }
        }
    }

    companion object {
        /**
         * Every playlist sheet is shown under this same tag.
         */
        private val tag = PlaylistBottomSheet::class.java.simpleName
    }
}
