package com.vk.core.util

import android.os.Build

/** Facts about the device the app runs on. */
object Device {
    /** The system draws no media-style notification before Android 5, so the player's notification needs its own views there. */
    @JvmStatic
    fun isCustomNotificationRequired(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
}
