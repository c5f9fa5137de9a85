package com.vk.audiomsg.player

/** The playback speeds of audio messages. */
enum class Speed(val value: Float) {
    X1(1f),
    X1_5(1.5f),
    X2(2f)
}
