/*
 * Builds the three dialog kinds that the popup delegates use, turning their Kotlin lambdas into
 * the platform's listener interfaces. The confirm and list functions return builders, so the
 * caller calls show() and keeps the dialog it returns. The progress function returns a dialog that
 * has not been shown yet.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes

/** The popups' dialogs: a confirmation, a cancelable progress and a list to choose from. */
object PopupUtils {

    /**
     * One listener serves both buttons; it tells them apart by which, either BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. A null msg leaves the dialog without a message.
     */
    fun createConfirmDialogBuilder(
        context: Context,
        @StringRes titleResId: Int,
        msg: CharSequence? = null,
        @StringRes positiveButtonTextResId: Int,
        @StringRes negativeButtonTextResId: Int,
        onClickListener: DialogInterface.OnClickListener,
        onDismissListener: () -> Unit
    ): AlertDialog.Builder = AlertDialog.Builder(context)
        .setTitle(titleResId)
        .setMessage(msg)
        .setPositiveButton(positiveButtonTextResId, onClickListener)
        .setNegativeButton(negativeButtonTextResId, onClickListener)
        .setOnDismissListener { onDismissListener() }

    @Suppress("DEPRECATION")
    fun createProgressDialog(
        context: Context,
        @StringRes msgResId: Int,
        onDismissListener: () -> Unit,
        cancelListener: () -> Unit,
        cancelable: Boolean = true
    ): Dialog =
        ProgressDialog(context).apply {
            setMessage(context.getString(msgResId))
            // Shows a spinner with no progress value.
            isIndeterminate = true
            setCancelable(cancelable)
            // Cancelling, for example with the back press when cancelable is true, runs
            // cancelListener and then dismisses the dialog, so onDismissListener runs as well.
            setOnCancelListener { cancelListener() }
            setOnDismissListener { onDismissListener() }
        }

    fun createListDialogBuilder(
        context: Context,
        items: List<String>,
        clickListener: (DialogInterface, Int) -> Unit,
        onDismissListener: () -> Unit
    ): AlertDialog.Builder = AlertDialog.Builder(context)
        .setItems(items.toTypedArray()) { dialog, which -> clickListener(dialog, which) }
        .setOnDismissListener { onDismissListener() }
}
