package com.vk.im.ui.bridges

import com.vk.bridges.UsersBridge
import com.vk.im.engine.models.messages.Msg
import com.vk.navigation.ActivityLauncher

/** What the messenger's screens take from the app: its profile screens, whether they run inside another screen, and sharing. */
interface ImUiBridge {
    fun getUsersBridge(): UsersBridge
    fun isEmbedded(): Boolean

    /** Hands [items] to another app, from the screen of [router]. */
    fun shareMsgs(router: ActivityLauncher, items: List<String>)

    /** What of [msgs] goes to another app. */
    fun toShareItems(msgs: List<Msg>): List<String>
}

/** Where a screen finds the app's bridge. */
class ImBridgeProvider(val bridge: ImUiBridge)
