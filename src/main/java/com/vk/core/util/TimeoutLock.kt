package com.vk.core.util

import android.os.SystemClock

/** Lets one action through per [timeout] ms: isLocked() is false once, then true until the time has passed. */
class TimeoutLock(private val timeout: Long) {
    private var lockedAt = -1L

    fun isLocked(): Boolean {
        val now = SystemClock.uptimeMillis()
        if (lockedAt >= 0 && now - lockedAt < timeout) return true
        lockedAt = now
        return false
    }
}
