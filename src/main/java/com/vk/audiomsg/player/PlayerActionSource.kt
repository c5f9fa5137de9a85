package com.vk.audiomsg.player

/** Who asked the audio-message player for an action. */
data class PlayerActionSource(val name: String)
