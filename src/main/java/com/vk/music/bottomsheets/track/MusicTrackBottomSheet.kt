/*
 * Builds and shows the bottom sheet of actions for one track. buildActions turns the model's view
 * of the item into an ordered list of rows. show wires those rows through an AutoDismissListener
 * to the click listener and displays them in a MusicBottomSheetDisplayer. Each tap then closes the
 * sheet, and the dismissal is reported to the click listener along with the dialog.
 */
package com.vk.music.bottomsheets.track

import androidx.appcompat.app.AppCompatActivity
import com.vk.music.bottomsheets.AutoDismissListener
import com.vk.music.bottomsheets.MusicBottomSheetDisplayer
import com.vk.music.bottomsheets.action.MusicAction
import com.vk.music.bottomsheets.actions.MusicBottomSheetActionAdapter
import com.vtosters.lite.R
import com.vk.music.bottomsheets.actions.MusicAction as SheetAction

/** The sheet of one track ([item]): the actions that [model] allows; taps go to a [MusicTrackBottomSheetClickListener]. */
class MusicTrackBottomSheet<T>(private val model: MusicTrackSheetModel<T>, private val item: T) {

    /**
     * Rows appear in the order they are added below. Add-to-playlist, play-next, recommendations
     * and show-artists are always present, while the other rows depend on the track and the model.
     */
    private fun buildActions(): List<MusicAction> {
        val track = model.toMusicTrack(item)
        val actions = mutableListOf<MusicAction>()
        // As openTrackSource acts: an episode opens its own screen, a song its album when it has one
        if (track.isPodcast()) {
            actions += MusicAction(R.id.action_open_source, R.drawable.ic_chain_24, R.string.music_open_episode)
        } else if (track.album != null) {
            actions += MusicAction(R.id.action_open_source, R.drawable.ic_chain_24, R.string.music_open_source)
        }
        if (model.canAddMusic(track)) actions += MusicAction(R.id.action_copy_to_profile, R.drawable.ic_add_24, R.string.add_to_my_music)
        if (model.canRemoveMusic(track)) actions += MusicAction(R.id.action_remove_music, R.drawable.ic_delete_24, R.string.remove)
        actions += MusicAction(R.id.action_add_music_to_playlist, R.drawable.ic_add_outline_28, R.string.music_add_to_playlist)
        // Restricted tracks get neither the share-on-page row nor the share row.
        if (!track.isRestricted()) actions += MusicAction(R.id.action_add_music_to_community, R.drawable.ic_user_24, R.string.share_on_page)
        actions += MusicAction(R.id.action_playnext, R.drawable.play_last_outline_28, R.string.play_next)
        if (track.isPodcast()) {
            // A podcast episode gets both the fave row and the unfave row together.
            actions += MusicAction(R.id.action_fave, R.drawable.vk_icon_check_20, R.string.music_track_fave)
            actions += MusicAction(R.id.action_unfave, R.drawable.vk_icon_add_20, R.string.music_track_unfave)
        }
        actions += MusicAction(R.id.action_track_recommendations, R.drawable.ic_shuffle_24, R.string.music_track_recommendations)
        if (!track.isRestricted()) actions += MusicAction(R.id.action_share_music, R.drawable.ic_shared_24, R.string.share)
        actions += MusicAction(R.id.action_show_artists, R.drawable.ic_user_outline_28, R.string.music_show_artists)
        return actions
    }

    fun show(activity: AppCompatActivity) {
        val listener = MusicTrackBottomSheetClickListener(activity, model)
        val close = AutoDismissListener(object : SheetAction.ActionListener<T> {
            // The open-source row goes straight to openTrackSource and counts as handled, while
            // every other row goes to handleAction.
            override fun onActionClick(action: SheetAction, t: T): Boolean = if (action.id == R.id.action_open_source) {
                listener.openTrackSource(t)
                true
            } else {
                // The cast holds for rows from buildActions, since all of them are the subclass
                // from the action package.
                listener.handleAction(action as MusicAction, t)
            }

            override fun onPlaylistClick(t: T) = listener.openTrackSource(t)
        })
        val actions = MusicBottomSheetActionAdapter(item, close).also { it.setItems(buildActions()) }
        lateinit var displayer: MusicBottomSheetDisplayer
        // The lambda reads displayer only when the sheet is dismissed, which is after the
        // assignment on this line has run.
        displayer = MusicBottomSheetDisplayer(listOf(actions)) { displayer.dialog?.let { listener.onDismiss(it) } }
        displayer.show(activity, TAG)
        // This is set after show, so the close callback targets the displayer that is now showing.
        close.setOnDismiss { displayer.dismiss() }
    }

    companion object {
        private const val TAG = "MusicTrackBottomSheet"
    }
}
