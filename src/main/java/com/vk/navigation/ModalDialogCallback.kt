package com.vk.navigation

/** Hears a modal dialog open and close. */
interface ModalDialogCallback {
    fun onShow()

    fun onDismiss()

    fun onCancel() {}
}
