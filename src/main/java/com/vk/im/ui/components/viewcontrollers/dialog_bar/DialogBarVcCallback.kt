package com.vk.im.ui.components.viewcontrollers.dialog_bar

import com.vk.im.engine.models.dialogs.ConversationBar

/** What the dialog bar's user asks for. */
interface DialogBarVcCallback {
    fun onHideClick()

    /** A link of the bar's text or of a button; [type] names the button kind. */
    fun onLinkClick(link: String, type: ConversationBar.ButtonType = ConversationBar.ButtonType.OPEN_URL)

    fun onCallbackClick(payload: String)

    /** The progress dialog of hiding the bar was cancelled. */
    fun onHideBar()

    /** The progress dialog of a button's callback was cancelled. */
    fun onInvokeCallback()
}
