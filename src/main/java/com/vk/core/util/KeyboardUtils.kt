package com.vk.core.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object KeyboardUtils {

    /** Puts [text] on the system clipboard. */
    @JvmStatic
    fun copyToClipboard(context: Context, text: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
