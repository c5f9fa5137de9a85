package com.vk.core.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.vk.im.ui.utils.ClipboardUtils

object KeyboardUtils {

    /** Puts [text] on the system clipboard. */
    @JvmStatic
    fun copyToClipboard(context: Context, text: String) = ClipboardUtils.copyText(context, text)

    /** Hides the soft keyboard of [view]'s window. */
    @JvmStatic
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
