/*
 * The header contract the dialogs screen draws through: a view, a callback for taps, and setters
 * for hints, loading, filter and sync state.
 */
package com.vk.im.ui.components.dialogs_header.vc

import android.view.View
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.dialogs.DialogsFilter

/** The view controller of the dialogs list's header. */
abstract class DialogsHeaderVc {
    abstract fun setCallback(callback: DialogsHeaderVcCallback?)
    abstract fun getView(): View
    abstract fun setHints(hints: List<Profile>)
    abstract fun setLoading(isLoading: Boolean)
    abstract fun setFilter(filter: DialogsFilter)
    abstract fun setBgSyncState(state: ImBgSyncState)
}
