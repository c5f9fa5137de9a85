package com.vk.core.dialogs.alert

import android.content.Context
import androidx.appcompat.app.AlertDialog

class VkAlertDialog {
    /** The app's alert dialog builder. */
    open class Builder(context: Context) : AlertDialog.Builder(context)
}
