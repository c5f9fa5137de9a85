package com.vk.music.ui.common.formatting

import android.content.Context
import com.vk.core.util.resolveColor
import com.vk.core.utils.MediaFormatter
import com.vk.dto.music.MusicTrack

/** The texts that show a track. */
object MusicTrackFormatter {
    @JvmField val instance = this

    /** The track's title, with its subtitle in the theme colour [subtitleColorAttr]. */
    @JvmStatic
    fun formatTitle(context: Context, track: MusicTrack, subtitleColorAttr: Int): CharSequence =
            MediaFormatter.formatTitle(context, track.title, track.subtitle, context.resolveColor(subtitleColorAttr))

    @JvmStatic
    fun formatArtist(track: MusicTrack): CharSequence = track.artistName.orEmpty()
}
