package com.vk.navigation

import android.content.Context

/** Whatever starts a screen's activities: the screen that hosts a view controller. */
interface ActivityLauncher {
    fun getContext(): Context
}
