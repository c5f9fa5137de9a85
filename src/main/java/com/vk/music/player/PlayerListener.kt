/*
 * The two callbacks the player makes on track and state changes; the nested adapter lets a
 * listener override just one.
 */
package com.vk.music.player

/** Told of the player's changes. */
interface PlayerListener {
    fun onPlayStateChanged(state: PlayState?, info: TrackInfo?)

    fun onTrackChanged(info: TrackInfo?)

    open class PlayerListenerAdapter : PlayerListener {
        override fun onPlayStateChanged(state: PlayState?, info: TrackInfo?) {}

        override fun onTrackChanged(info: TrackInfo?) {}
    }
}
