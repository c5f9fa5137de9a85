package com.vk.im.ui.components.viewcontrollers.popup

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import androidx.annotation.StringRes

object PopupUtils {

    /** A dialog with a spinner and a message; a cancel calls [cancelListener] when [cancelable]. */
    fun createProgressDialog(
        context: Context,
        @StringRes msgResId: Int,
        onDismissListener: () -> Unit,
        cancelListener: () -> Unit,
        cancelable: Boolean = true
    ): Dialog = AlertDialog.Builder(context)
        .setMessage(msgResId)
        .setView(ProgressBar(context))
        .setCancelable(cancelable)
        .setOnCancelListener { cancelListener() }
        .setOnDismissListener { onDismissListener() }
        .create()
}
