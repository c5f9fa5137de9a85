/*
 * Callbacks that a player sends its owner; VKExoPlayer passes ExoPlaybackException.type as the
 * error code.
 */
package com.vk.media.player

/** The player's outward callbacks. */
interface StateListener {
    fun onFirstFrameRendered(player: ExoPlayerBase)
    fun onQualityChanged(player: ExoPlayerBase, quality: Int, playbackState: Boolean)
    fun onError(player: ExoPlayerBase, error: Int)
}
