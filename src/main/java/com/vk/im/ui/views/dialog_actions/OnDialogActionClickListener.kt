/*
 * Receives a tap on one action of a dialog, given as its DialogAction.
 */
package com.vk.im.ui.views.dialog_actions

import com.vk.im.ui.components.common.DialogAction

interface OnDialogActionClickListener {
    fun onActionClick(action: DialogAction)
}
