package com.vk.music.ui.common.formatting

import android.content.Context
import com.vtosters.lite.R

object DurationFormatter {

    /** [seconds] in words, as "1 hour 2 minutes 5 seconds"; parts that are zero are left out. */
    @JvmStatic
    fun formatLong(context: Context, seconds: Int): String {
        val res = context.resources
        val parts = listOf(R.plurals.duration_hours to seconds / 3600, R.plurals.duration_minutes to seconds / 60 % 60,
                R.plurals.duration_seconds to seconds % 60).filter { it.second > 0 }
        if (parts.isEmpty()) return res.getQuantityString(R.plurals.duration_seconds, 0, 0)
        return parts.joinToString(" ") { res.getQuantityString(it.first, it.second, it.second) }
    }
}
