package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import androidx.annotation.UiThread

/** The popups of a screen, grouped by what they are for. */
@UiThread
class PopupVc(context: Context) {

    val progressDialogs = DelegateProgressDialogs(context)

    fun dismiss() {
        progressDialogs.hide()
    }
}
