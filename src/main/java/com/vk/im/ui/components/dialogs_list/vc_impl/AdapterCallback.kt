/*
 * What the dialogs list adapter sends its host: dialog taps, menu and action requests, and filter
 * picks.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.View
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter

interface AdapterCallback {
    fun onDialogClick(view: View, dialog: Dialog)
    fun onDialogMenuClick(dialog: Dialog)
    fun onDialogActionClick(dialog: Dialog)
    fun onFilterClick(filter: DialogsFilter)
}
