package com.vk.im.ui.bridges

import com.vk.bridges.UsersBridge

/** What the messenger's screens take from the app: its profile screens, and whether they run inside another screen. */
interface ImUiBridge {
    fun getUsersBridge(): UsersBridge
    fun isEmbedded(): Boolean
}
