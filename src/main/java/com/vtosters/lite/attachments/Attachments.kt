package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.common.Good

class AudioArtistAttachment : Attachment()
class AudioPlaylistAttachment : Attachment()
class EventAttachment : Attachment()
class MiniAppAttachment : Attachment()
class NarrativeAttachment : Attachment()
class PodcastAttachment : Attachment()
class PollAttachment : Attachment()
class PrettyCardAttachment : Attachment()
class ThumbAttachment : Attachment()

/** A place; type 3 is a place with its own card. */
class GeoAttachment(val type: Int) : Attachment()

class DocumentAttachment(val previewUrl: String?) : Attachment()

class MarketAttachment(val good: Good?) : Attachment() {
    companion object {
        /** The source name that market screens opened from a post get. */
        @JvmStatic
        fun getSource(): String = "wall"
    }
}
