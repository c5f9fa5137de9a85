package com.vk.core.dialogs.alert

import android.app.AlertDialog
import android.content.Context

object VkAlertDialog {
    open class Builder(context: Context) : AlertDialog.Builder(context)
}
