package com.vk.core.concurrent

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/** Work posted to the main thread under a token, so that a newer post of the same token replaces it. */
object ConcurrentExt {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs [action] on the main thread's next turn for the owner [key], in place of what [token] had pending. */
    fun schedule(token: Any, key: Long, action: () -> Unit) {
        cancel(token)
        handler.postAtTime(action, token, SystemClock.uptimeMillis())
    }

    fun cancel(token: Any) = handler.removeCallbacksAndMessages(token)
}
