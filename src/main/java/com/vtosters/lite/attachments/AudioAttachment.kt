package com.vtosters.lite.attachments

import com.vk.dto.music.MusicTrack

/** A track attached to a post or message; written as the API names attachments ("audio<owner>_<id>"). */
class AudioAttachment(val track: MusicTrack) {
    override fun toString() = "audio" + track.getTrackId()
}
