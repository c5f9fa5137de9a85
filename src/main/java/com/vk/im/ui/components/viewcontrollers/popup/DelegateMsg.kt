/*
 * Shows and tracks the message dialogs of the chat UI: a delete confirmation, a delete progress, a
 * spam confirmation, a spam progress and a list of message actions. Each show method builds its
 * dialog through PopupUtils, shows it and stores it in its own field. That dialog's dismiss
 * listener clears the field again. The is*Showing checks read these fields, and most show methods
 * use them to skip a second copy, while the delete confirmation instead dismisses the previous one
 * first. Results reach the caller only through the passed callbacks, and dismissAll closes every
 * tracked dialog.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import com.vk.core.extensions.isShowingSafe
import com.vk.core.extensions.retainKeys
import com.vk.im.ui.R
import com.vk.im.ui.ImUiResources
import com.vk.im.ui.components.common.MsgAction

@UiThread
class DelegateMsg(
    private val context: Context,
    scheduler: PopupScheduler
) {
    private companion object {
        /**
         * Fixed table from action to label resource. Because it is a linked map, its insertion
         * order is the order in which showMsgActions lists the actions.
         */
        private val actionLabels = linkedMapOf<MsgAction, ActionRes>(
            MsgAction.RETRY to ActionRes(ImUiResources.vkim_msg_action_retry),
            MsgAction.REPLY to ActionRes(ImUiResources.vkim_msg_action_reply),
            MsgAction.FORWARD to ActionRes(ImUiResources.vkim_msg_action_forward),
            MsgAction.PIN to ActionRes(ImUiResources.vkim_msg_action_pin),
            MsgAction.UNPIN to ActionRes(ImUiResources.vkim_msg_action_unpin),
            MsgAction.COPY to ActionRes(ImUiResources.vkim_msg_action_copy),
            MsgAction.EDIT to ActionRes(ImUiResources.vkim_msg_action_edit),
            MsgAction.DELETE to ActionRes(ImUiResources.vkim_msg_action_delete),
            MsgAction.SPAM to ActionRes(ImUiResources.vkim_msg_action_spam)
        )

        data class ActionRes(@StringRes val labelResId: Int)
    }


    private var deleteProgressDialog: Dialog? = null
    private var deleteSubmitDialog: Dialog? = null
    private var spamProgressDialog: Dialog? = null
    private var spamSubmitDialog: Dialog? = null
    private var msgActionsDialog: Dialog? = null

    /**
     * Each dismissal fires that dialog's dismiss listener, which clears the field so the dialog
     * can be shown again later.
     */
    internal fun dismissAll() {
        dismissDeleteSubmit()
        dismissDeleteProcess()
        dismissSpamSubmit()
        dismissSpamProcess()
        msgActionsDialog?.dismiss()
    }

    /**
     * Replaces any open delete confirmation. The callback receives whether to delete for everyone,
     * which can be true only when needDeleteForAllCheck is set.
     */
    fun showDeleteSubmit(msgCount: Int, needDeleteForAllCheck: Boolean, isDeleteForAll: Boolean, onDeleteSubmit: (Boolean) -> Unit) {
        dismissDeleteSubmit()

        // Example: needDeleteForAllCheck true with msgCount 3 picks the many-messages question
        // title plus a checkbox. needDeleteForAllCheck false with msgCount 1 picks the default
        // single title plus a plural description.
        val titleResId = when {
            needDeleteForAllCheck && msgCount == 1 -> ImUiResources.vkim_popup_msg_delete_submit_title_question_single
            needDeleteForAllCheck -> ImUiResources.vkim_popup_msg_delete_submit_title_question_many
            msgCount == 1 -> ImUiResources.vkim_popup_msg_delete_submit_title_default_single
            else -> ImUiResources.vkim_popup_msg_delete_submit_title_default_many
        }

        val checkboxText = context.getString(ImUiResources.vkim_popup_msg_delete_submit_checkbox_for_all)
        // Starts from isDeleteForAll only when the checkbox is offered. The checkbox listener
        // below updates it, and the positive button reads its latest value.
        var needDeleteForAll = needDeleteForAllCheck && isDeleteForAll
        val listener = DialogInterface.OnClickListener { _, which ->
            when(which) {
                DialogInterface.BUTTON_POSITIVE -> onDeleteSubmit(needDeleteForAll)
            }
        }

        // Declared before the builder so the dismiss listener can compare identity. The old dialog
        // dismissed above may report its dismissal after the new one is stored, and that report
        // must not clear the new reference.
        var dialog: Dialog? = null
        val alertDialogBuilder = PopupUtils.createConfirmDialogBuilder(
            context = context,
            titleResId = titleResId,
            positiveButtonTextResId = ImUiResources.vkim_popup_msg_delete_submit_yes,
            negativeButtonTextResId = ImUiResources.vkim_popup_msg_delete_submit_cancel,
            onClickListener = listener,
            onDismissListener = { if (this.deleteSubmitDialog === dialog) this.deleteSubmitDialog = null }
        )

        if (needDeleteForAllCheck) {
            val multiChoiceListener = DialogInterface.OnMultiChoiceClickListener { _, _, isChecked ->
                needDeleteForAll = isChecked
            }
            // The checkbox starts checked when isDeleteForAll is true. No description text is set
            // in this branch.
            alertDialogBuilder.setMultiChoiceItems(arrayOf(checkboxText), booleanArrayOf(isDeleteForAll), multiChoiceListener)
        } else {
            val messageText = context.resources.getQuantityString(R.plurals.vkim_popup_msg_delete_submit_desc, msgCount, msgCount)
            alertDialogBuilder.setMessage(messageText)
        }

        dialog = alertDialogBuilder
            .show()
        deleteSubmitDialog = dialog
    }

    /**
     * Does nothing while a delete progress dialog is already showing. Cancelling the dialog calls
     * onDeleteCancelled.
     */
    fun showDeleteProcess(onDeleteCancelled: () -> Unit) {
        if (isDeleteProgressShowing()) {
            return
        }
        val progressDialog = PopupUtils.createProgressDialog(
            context = context,
            msgResId = ImUiResources.vkim_msg_delete_progress_many_desc,
            onDismissListener = { this.deleteProgressDialog = null },
            cancelListener = onDeleteCancelled
        )

        progressDialog.show()
        deleteProgressDialog = progressDialog
    }

    /**
     * Does nothing while a spam confirmation is showing. Only the positive button calls
     * onMarkAsSpamSubmit.
     */
    fun showMarkAsSpamSubmit(msgCount: Int, onMarkAsSpamSubmit: () -> Unit) {
        if (isSpamSubmitShowing()) {
            return
        }
        val title = ImUiResources.vkim_popup_msg_spam_submit_title
        val message = context.resources.getQuantityString(
            R.plurals.vkim_popup_msg_spam_submit_desc,
            msgCount,
            msgCount
        )
        val dialog = PopupUtils.createConfirmDialogBuilder(
            context = context,
            titleResId = title,
            msg = message,
            positiveButtonTextResId = ImUiResources.vkim_popup_msg_spam_submit_yes,
            negativeButtonTextResId = ImUiResources.vkim_popup_msg_spam_submit_cancel,
            onClickListener = DialogInterface.OnClickListener { _, which ->
                when(which) {
                    DialogInterface.BUTTON_POSITIVE -> onMarkAsSpamSubmit()
                }
            },
            onDismissListener = { spamSubmitDialog = null }
        ).show()
        spamSubmitDialog = dialog
    }

    fun showMarkAsSpamProcess(onProcessCancelled: () -> Unit) {
        if (isSpamProgressShowing()) {
            return
        }
        val dialog = PopupUtils.createProgressDialog(
            context = context,
            msgResId = ImUiResources.vkim_msg_header_spam_progress_desc,
            onDismissListener = { spamProgressDialog = null },
            cancelListener = onProcessCancelled
        )
        dialog.show()
        spamProgressDialog = dialog
    }

    fun showMsgActions(actions: List<MsgAction>, onMsgActionSelected: (MsgAction) -> Unit, onDismissListener: (() -> Unit)?) {
        // An empty list would give an empty dialog, so nothing is shown.
        if (isMsgActionsShowing() || actions.isEmpty()) {
            return
        }

        // The copy starts from the fixed table, so the keys that retainKeys leaves keep the
        // table's order. The caller's list order therefore does not set the display order, and
        // actionOrder and the labels share indices.
        val allActions = actionLabels.toMutableMap()
        allActions.retainKeys(actions)
        val actionOrder = allActions.keys.toList()
        // Shadows the companion table. These are the resolved label strings.
        val actionLabels = allActions.values.map { context.getString(it.labelResId) }

        val dialog = PopupUtils.createListDialogBuilder(
            context = context,
            items = actionLabels,
            clickListener = { dialog, which ->
                if (actionOrder.indices.contains(which)) {
                    val action = actionOrder[which]
                    onMsgActionSelected.invoke(action)
                    dialog.dismiss()
                }
            },
            onDismissListener = { msgActionsDialog = null; onDismissListener?.invoke() }
        ).show()
        msgActionsDialog = dialog
    }

    /**
     * Only dismisses the dialog. Its dismiss listener clears the field.
     */
    internal fun dismissDeleteProcess() {
        deleteProgressDialog?.dismiss()
    }

    internal fun dismissDeleteSubmit() {
        deleteSubmitDialog?.dismiss()
    }

    internal fun dismissSpamProcess() {
        spamProgressDialog?.dismiss()
    }

    internal fun dismissSpamSubmit() {
        spamSubmitDialog?.dismiss()
    }

    fun isDeleteProgressShowing(): Boolean {
        return deleteProgressDialog.isShowingSafe()
    }

    fun isSpamProgressShowing(): Boolean {
        return spamProgressDialog.isShowingSafe()
    }

    fun isSpamSubmitShowing(): Boolean {
        return spamSubmitDialog.isShowingSafe()
    }

    fun isMsgActionsShowing(): Boolean {
        return msgActionsDialog.isShowingSafe()
    }
}
