package com.vk.media.player.video

/** A video the player can play. */
interface ExoVideoSourceBase {
    fun startPosition(): Long
}
