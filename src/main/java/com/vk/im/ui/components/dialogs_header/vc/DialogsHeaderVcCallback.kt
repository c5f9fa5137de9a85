/*
 * Taps and requests that a header view controller sends up, including the request for hint
 * profiles.
 */
package com.vk.im.ui.components.dialogs_header.vc

import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.dialogs.DialogsFilter

interface DialogsHeaderVcCallback {
    fun onFilterChanged(filter: DialogsFilter)
    fun onTitleClick()
    fun onSearchClick()
    fun onHintsRequested()
    fun onCreateChatClick()
    fun onProfileClick(p: Profile)
}
