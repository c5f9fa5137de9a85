package com.vk.core.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.vk.core.util.getTintedDrawable
import com.vk.core.util.resolveColor
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.dto.music.Artist
import com.vk.libvideo.DrawableRes

object VideoFormatter {
    /** The first main artist of a music video; none for other videos. */
    @JvmStatic
    fun getArtist(video: VideoFile): Artist? = (video as? MusicVideoFile)?.mainArtists?.firstOrNull()

    /** The title, then "feat." and the featured artists in the theme colour [attr]. */
    @JvmStatic
    fun formatTitle(context: Context, video: MusicVideoFile, attr: Int): CharSequence {
        val featured = video.featuredArtists.orEmpty()
        if (featured.isEmpty()) return video.title
        return SpannableStringBuilder(video.title).append(" ").also {
            val start = it.length
            it.append("feat. ").append(featured.joinToString(", ") { artist -> artist.name })
            it.setSpan(ForegroundColorSpan(context.resolveColor(attr)), start, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** The artists carry no photo here: the video's cover stands for them. */
    @JvmStatic
    fun artistPhotoUrl(video: MusicVideoFile, width: Int): String? = video.image

    /** The main artists, then the featured ones in the theme colour [attr]. */
    @JvmStatic
    fun formatArtists(context: Context, video: MusicVideoFile, attr: Int): CharSequence {
        val text = SpannableStringBuilder(video.mainArtists.orEmpty().joinToString(", ") { it.name })
        val featured = video.featuredArtists.orEmpty()
        if (featured.isNotEmpty()) {
            val start = text.length
            text.append(" feat. ").append(featured.joinToString(", ") { it.name })
            text.setSpan(ForegroundColorSpan(context.resolveColor(attr)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    /** The video's title and its length, as "Title · 3:05". */
    @JvmStatic
    fun formatSubtitle(video: MusicVideoFile): CharSequence = "${video.title} · ${video.duration / 60}:%02d".format(video.duration % 60)

    /** Puts the explicit-content icon, tinted with the theme colour [attr], after the text, or takes it away. */
    @JvmStatic
    fun setTitleIcon(view: TextView, show: Boolean, attr: Int) {
        val icon = if (show) view.context.getTintedDrawable(DrawableRes.ic_explicit_16, attr) else null
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
    }
}
