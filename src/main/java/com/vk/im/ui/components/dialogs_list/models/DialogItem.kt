package com.vk.im.ui.components.dialogs_list.models

import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg

/** A dialog row: the dialog, the profiles its texts name, its latest message, who types, its draft, whether a call goes on, and its title and time texts. */
data class DialogItem(
    val dialog: Dialog,
    val profiles: ProfilesSimpleInfo,
    val latestMsg: Msg?,
    val typing: List<Profile>,
    val draft: CharSequence?,
    val call: Boolean,
    val title: CharSequence,
    val time: CharSequence,
    val isSelected: Boolean
) : DialogsListModel {
    override val itemId get() = dialog.id.toLong()
    override val viewType get() = 1
}
