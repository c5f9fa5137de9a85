package com.vk.media.player.exo

import com.vk.metrics.eventtracking.Event

object ExoMediaEventsFactory {

    /** The event of a quality fallback: the decoder got a format that no rendition has. */
    @JvmStatic
    fun createFallbackEvent(mediaId: String?, mediaInfo: String?): Event {
        val builder = Event.newBuilder()
        builder.setName("VIDEO.FORMAT_FALLBACK")
        builder.addParam("media_id", mediaId.orEmpty())
        builder.addParam("media_info", mediaInfo.orEmpty())
        return builder.build()
    }
}
