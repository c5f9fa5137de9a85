package com.vk.media.player.video

object VideoResizer {
    /** FIT: the whole video inside the view. */
    enum class VideoFitType { FIT }
}
