package com.vk.core.util

import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun show(message: String) {
        Toast.makeText(AppContextHolder.context, message, Toast.LENGTH_SHORT).show()
    }
}
