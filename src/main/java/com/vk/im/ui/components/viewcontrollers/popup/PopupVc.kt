package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context

/** The popups of a screen, by subject; destroy dismisses them all. */
class PopupVc(context: Context) {
    val msgDelegate = DelegateMsg(context, PopupScheduler())
    val pinnedMsgDelegate = DelegatePinnedMsg(context)

    fun dismiss() {
        msgDelegate.dismissAll()
        pinnedMsgDelegate.dismissAll()
    }

    fun destroy() = dismiss()
}
