/*
 * A platform AlertDialog builder whose cancel-listener setter returns the builder itself for
 * chaining.
 */
package com.vk.core.dialogs.alert

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object VkAlertDialog {
    open class Builder(context: Context) : AlertDialog.Builder(context) {
        fun setCancelListener(listener: DialogInterface.OnCancelListener) = apply { setOnCancelListener(listener) }
    }
}
