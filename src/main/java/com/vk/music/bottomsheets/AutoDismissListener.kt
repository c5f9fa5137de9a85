/*
 * Wraps a sheet's action listener so that each tap is handled by the wrapped listener first and
 * then closes the sheet. The close callback is supplied later, once the sheet exists.
 */
package com.vk.music.bottomsheets

import com.vk.music.bottomsheets.actions.MusicAction

/** Passes taps on to [listener], then closes the sheet through [setOnDismiss]'s callback. */
class AutoDismissListener<T>(private val listener: MusicAction.ActionListener<T>) : MusicAction.ActionListener<T> {
    private var onDismiss: (() -> Unit)? = null

    fun setOnDismiss(onDismiss: () -> Unit) {
        this.onDismiss = onDismiss
    }

    /**
     * The sheet closes whatever the wrapped listener returns, and its result is passed through.
     */
    override fun onActionClick(action: MusicAction, t: T): Boolean =
            listener.onActionClick(action, t).also { onDismiss?.invoke() }

    override fun onPlaylistClick(t: T) {
        listener.onPlaylistClick(t)
        onDismiss?.invoke()
    }
}
