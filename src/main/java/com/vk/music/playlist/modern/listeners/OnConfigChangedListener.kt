package com.vk.music.playlist.modern.listeners

import android.content.res.Configuration

interface OnConfigChangedListener {
    fun onConfigurationChanged(newConfig: Configuration)
}

/** Hands configuration changes on to its listeners. */
interface OnConfigChangedDispatcher {
    fun addListener(listener: OnConfigChangedListener)
}
