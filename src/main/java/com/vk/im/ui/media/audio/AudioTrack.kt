package com.vk.im.ui.media.audio

import com.vk.im.engine.models.attaches.AttachAudio

/** The audio that the player has loaded, by its id. */
data class AudioTrack(val audioId: Int, val artist: String = "", val title: String = "") {
    constructor(attach: AttachAudio) : this(attach.id, attach.artist, attach.title)
}
