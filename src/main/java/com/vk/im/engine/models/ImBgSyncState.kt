package com.vk.im.engine.models

/** The engine's background sync with the server. */
enum class ImBgSyncState {
    CONNECTING, CONNECTED
}
