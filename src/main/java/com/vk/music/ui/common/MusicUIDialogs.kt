package com.vk.music.ui.common

import android.content.Context
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.dto.music.Playlist
import com.vk.music.playlist.isMine
import com.vtosters.lite.R

object MusicUIDialogs {
    /** Asks before [playlist] is deleted (own) or removed from the user's music; [onConfirm] on yes. */
    @JvmStatic
    fun confirmRemove(context: Context, playlist: Playlist, onConfirm: () -> Unit) {
        VkAlertDialog.Builder(context)
                .setTitle(if (playlist.isMine()) R.string.delete_playlist else R.string.remove_from_my_music)
                .setMessage(playlist.title)
                .setPositiveButton(R.string.remove) { _, _ -> onConfirm() }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }
}
