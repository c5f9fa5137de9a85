package com.vk.extensions

import android.os.SystemClock
import android.view.View

fun setVisible(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

private var lastClickTime = Long.MIN_VALUE

/** True for a tap that comes less than 400 ms after the last one counted. */
fun shouldSkipClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    if (now - lastClickTime in 0 until 400) return true
    lastClickTime = now
    return false
}
