package com.vk.bridges

import android.content.Context
import com.vk.music.player.IntentPlayerHelper

/** The app's audio screens that other parts open. */
class AudioBridge {

    /** Opens the full player. */
    fun openPlayer(context: Context) {
        context.startActivity(IntentPlayerHelper().getOpenPlayerIntent(context))
    }

    companion object {
        @JvmField val instance = AudioBridge()
    }
}
