package com.vk.core.util

import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun show(text: Int) {
        Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(text: String) {
        Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show()
    }
}
