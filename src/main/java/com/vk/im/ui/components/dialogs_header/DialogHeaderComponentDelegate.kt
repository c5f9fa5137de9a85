package com.vk.im.ui.components.dialogs_header

import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.components.dialogs_header.vc.DialogsHeaderVc

/** The header's state shown through its view controller: loading, filter and the engine's sync state, taken again on each start. */
class DialogHeaderComponentDelegate(
    private val engine: ImEngine,
    private val component: DialogsHeaderComponent,
    private val vc: DialogsHeaderVc
) {
    fun setLoading(isLoading: Boolean) = vc.setLoading(isLoading)

    fun applyFilter(filter: DialogsFilter) = vc.setFilter(filter)

    fun setBgSyncState(state: ImBgSyncState) = vc.setBgSyncState(state)

    fun start() = setBgSyncState(engine.bgSyncState)

    fun stop() {}
}
