package com.vk.im.ui.components.dialogs_header

import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.dialogs.DialogsFilter

/** What the dialogs header tells its host. */
interface DialogsHeaderCallback {
    fun onFilterChanged(filter: DialogsFilter)
    fun onTitleClick()
    fun onSearchClick()
    fun onCreateChatClick()
    fun onProfileClick(profile: Profile)
}
