package com.vk.im.ui.media.audio

/** The audio that the player has loaded, by its id. */
data class AudioTrack(val audioId: Int)
