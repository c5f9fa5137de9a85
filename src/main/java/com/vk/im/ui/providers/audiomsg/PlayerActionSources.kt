package com.vk.im.ui.providers.audiomsg

import com.vk.audiomsg.player.PlayerActionSource

/** The screens that drive the audio-message player. */
object PlayerActionSources {
    val MSG_LIST = PlayerActionSource("msg_list")
    val MSG_VIEW = PlayerActionSource("msg_view")
    val PLAYER_BAR = PlayerActionSource("player_bar")
}
