package com.vk.audiomsg.player

/** An audio message to play: the attachment [localId] of a message of [dialogId]. */
data class AudioMsgTrack(
    val localId: Int,
    val dialogId: Int,
    val author: String,
    val url: String,
    val durationSec: Int
)
