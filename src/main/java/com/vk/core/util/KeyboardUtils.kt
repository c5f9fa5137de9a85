package com.vk.core.util

import android.content.Context
import com.vk.im.ui.utils.ClipboardUtils

object KeyboardUtils {

    /** Puts [text] on the system clipboard. */
    @JvmStatic
    fun copyToClipboard(context: Context, text: String) = ClipboardUtils.copyText(context, text)
}
