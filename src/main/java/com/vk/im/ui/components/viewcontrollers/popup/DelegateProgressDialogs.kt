/*
 * Holds at most one progress dialog. Every show first hides the current dialog, then keeps the new
 * one so that hide can dismiss it. The three public show methods differ only in their message and
 * in whether the user may cancel the dialog.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import androidx.annotation.UiThread
import com.vk.im.ui.ImUiResources

/** The progress dialogs of a screen, one at a time. */
@UiThread
class DelegateProgressDialogs(private val context: Context) {

    private var dialog: Dialog? = null

    /** A progress dialog that can't be cancelled. */
    fun show() = show(ImUiResources.vkim_popup_cnv_bar_cb_progress_desc, {}, false)

    fun showHideProgress(onCancel: () -> Unit, cancelable: Boolean) =
        show(ImUiResources.vkim_popup_cnv_bar_hide_progress_desc, onCancel, cancelable)

    fun showProgress(onCancel: () -> Unit, cancelable: Boolean) =
        show(ImUiResources.vkim_popup_cnv_bar_cb_progress_desc, onCancel, cancelable)

    private fun show(msgResId: Int, onCancel: () -> Unit, cancelable: Boolean) {
        hide()
        // The dismiss listener also clears the field, so a dialog the user cancels leaves no
        // reference behind.
        val progress = PopupUtils.createProgressDialog(context, msgResId, { dialog = null }, onCancel, cancelable)
        progress.show()
        dialog = progress
    }

    fun hide() {
        dialog?.dismiss()
        dialog = null
    }
}
