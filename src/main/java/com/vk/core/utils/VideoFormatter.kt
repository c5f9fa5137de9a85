package com.vk.core.utils

import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.dto.music.Artist

object VideoFormatter {
    /** The first main artist of a music video; none for other videos. */
    @JvmStatic
    fun getArtist(video: VideoFile): Artist? = (video as? MusicVideoFile)?.mainArtists?.firstOrNull()

    /** The video's image; the one size the DTO keeps serves every [width]. */
    @JvmStatic
    fun getImageUrl(video: VideoFile, width: Int): String? = video.image

    /** The music video's artists, main then featured, as "A, B feat. C". */
    @JvmStatic
    fun formatSubtitle(video: MusicVideoFile): CharSequence {
        val main = video.mainArtists.orEmpty().joinToString(", ") { it.name }
        val featured = video.featuredArtists.orEmpty().joinToString(", ") { it.name }
        return if (featured.isEmpty()) main else "$main feat. $featured"
    }
}
