package com.vk.core.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Short toasts over the application context, shown on the main thread (at once when called there). */
object ToastUtils {

    @JvmStatic
    fun show(resId: Int) {
        onMainThread { Toast.makeText(AppContextHolder.context, resId, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun show(message: String) {
        onMainThread { Toast.makeText(AppContextHolder.context, message, Toast.LENGTH_SHORT).show() }
    }

    private fun onMainThread(toast: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run() else Handler(Looper.getMainLooper()).post(toast)
    }
}
