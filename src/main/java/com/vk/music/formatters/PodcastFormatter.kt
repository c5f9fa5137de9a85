package com.vk.music.formatters

import android.content.Context
import android.text.format.DateUtils

object PodcastFormatter {
    /** An episode's length ("45:00"), or once begun, the position played and the length ("12:30 / 45:00"); times in ms. */
    @JvmStatic
    fun format(context: Context, duration: Long, position: Long): CharSequence {
        val length = DateUtils.formatElapsedTime(duration / 1000)
        return if (position > 0) DateUtils.formatElapsedTime(position / 1000) + " / " + length else length
    }
}
