package com.vk.im.ui.components.dialogs_header

import com.vk.im.engine.models.dialogs.DialogsFilter

/** The header of the dialogs list as its delegate sees it. */
interface DialogsHeaderComponent {
    fun setLoading(isLoading: Boolean)
    fun applyFilter(filter: DialogsFilter)
}
