/*
 * Keeps at most one confirmation dialog and at most one dialog for each of the attach and detach
 * progress. Showing a dialog of a kind first dismisses the earlier one of that kind. Each dialog's
 * dismiss listener sets its field back to null, so the hide methods and dismissAll only call
 * dismiss and leave the reset to that listener. Each call of a show method creates a new dialog.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.vk.im.ui.ImUiResources

/** The popups for pinning a message to a chat and unpinning it: confirmation, then progress. */
class DelegatePinnedMsg(private val context: Context) {
    private var submitDialog: Dialog? = null
    private var attachProgress: Dialog? = null
    private var detachProgress: Dialog? = null

    fun showAttachSubmit(onSubmit: () -> Unit) = showSubmit(ImUiResources.vkim_popup_pinned_msg_attach_submit_title,
        ImUiResources.vkim_popup_pinned_msg_attach_submit_desc, ImUiResources.vkim_popup_pinned_msg_attach_submit_yes,
        ImUiResources.vkim_popup_pinned_msg_attach_submit_no, onSubmit)

    fun showDetachSubmit(onSubmit: () -> Unit) = showSubmit(ImUiResources.vkim_popup_pinned_msg_detach_sumit_title,
        ImUiResources.vkim_popup_pinned_msg_detach_sumit_desc, ImUiResources.vkim_popup_pinned_msg_detach_sumit_yes,
        ImUiResources.vkim_popup_pinned_msg_detach_sumit_cancel, onSubmit)

    private fun showSubmit(title: Int, desc: Int, yes: Int, no: Int, onSubmit: () -> Unit) {
        submitDialog?.dismiss()
        // One listener serves both buttons. Only the positive button runs onSubmit; the negative
        // button just closes the dialog. show() on the builder creates the dialog and returns it.
        submitDialog = PopupUtils.createConfirmDialogBuilder(context, title, context.getString(desc), yes, no,
            DialogInterface.OnClickListener { _, which -> if (which == DialogInterface.BUTTON_POSITIVE) onSubmit() },
            { submitDialog = null }).show()
    }

    fun showAttachProgress(onCancel: () -> Unit, cancelable: Boolean) {
        attachProgress?.dismiss()
        // The trailing lambda is the dismiss listener. onCancel runs only when the user cancels
        // the dialog, which happens only if cancelable is true.
        attachProgress = progress(ImUiResources.vkim_popup_pinned_msg_attach_progress_desc, onCancel, cancelable) { attachProgress = null }
    }

    fun showDetachProgress(onCancel: () -> Unit, cancelable: Boolean) {
        detachProgress?.dismiss()
        detachProgress = progress(ImUiResources.vkim_popup_pinned_msg_detach_progress_desc, onCancel, cancelable) { detachProgress = null }
    }

    private fun progress(desc: Int, onCancel: () -> Unit, cancelable: Boolean, onDismiss: () -> Unit) =
        PopupUtils.createProgressDialog(context, desc, onDismiss, onCancel).apply { setCancelable(cancelable); show() }

    fun hideAttachProgress() {
        attachProgress?.dismiss()
    }

    fun hideDetachProgress() {
        detachProgress?.dismiss()
    }

    /**
     * Each dismiss also runs that dialog's dismiss listener, which nulls its field.
     */
    fun dismissAll() {
        submitDialog?.dismiss()
        hideAttachProgress()
        hideDetachProgress()
    }
}
