package com.vk.im.ui.utils

import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.im.engine.models.attaches.AttachAudioMsg

object AudioMsgUtils {

    /** The player's track of a voice message of [dialogId], told by its [author]. */
    fun toTrack(attach: AttachAudioMsg, dialogId: Int, author: String = ""): AudioMsgTrack =
        AudioMsgTrack(attach.localId, dialogId, author, attach.url, attach.duration)
}
