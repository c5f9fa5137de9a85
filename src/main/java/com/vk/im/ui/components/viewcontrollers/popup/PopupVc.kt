package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import androidx.annotation.UiThread

/** The popups of a screen, by subject; destroy dismisses them all. */
@UiThread
class PopupVc(context: Context) {
    val msgDelegate = DelegateMsg(context, PopupScheduler())
    val pinnedMsgDelegate = DelegatePinnedMsg(context)
    val progressDialogs = DelegateProgressDialogs(context)

    fun dismiss() {
        msgDelegate.dismissAll()
        pinnedMsgDelegate.dismissAll()
        progressDialogs.hide()
    }

    fun destroy() = dismiss()
}
