package com.vk.im.ui.playback.autoplay

import com.vk.im.engine.models.attaches.Attach

/** Plays the videos of a list by themselves, as their rows come into view. */
interface VideoAutoPlayer {

    /** The list's side: the attachment at each position. */
    interface Listener {
        fun getAttach(position: Int): Attach?
    }
}
