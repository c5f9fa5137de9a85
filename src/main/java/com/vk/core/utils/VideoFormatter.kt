package com.vk.core.utils

import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.dto.music.Artist

object VideoFormatter {
    /** The first main artist of a music video; none for other videos. */
    @JvmStatic
    fun getArtist(video: VideoFile): Artist? = (video as? MusicVideoFile)?.mainArtists?.firstOrNull()
}
