package com.vk.extensions

import android.os.SystemClock
import java.util.WeakHashMap

private val lastClicks = WeakHashMap<Any, Long>()

/** A second click on this owner within 400 ms of its last one. */
fun Any.isDoubleClick(): Boolean {
    val now = SystemClock.uptimeMillis()
    val last = lastClicks.put(this, now)
    return last != null && now - last < 400
}
