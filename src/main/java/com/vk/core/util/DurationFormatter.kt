/*
 * Turns a second count into a clock string via DateUtils, or into an English phrase built from
 * whole minutes and leftover seconds.
 */
package com.vk.core.util

import android.content.Context
import android.text.format.DateUtils

/** Durations in seconds: "1:05" to show, "1 minute 5 seconds" to read aloud. */
class DurationFormatter(private val context: Context) {

    fun format(seconds: Int): CharSequence = DateUtils.formatElapsedTime(seconds.toLong())

    fun formatForAccessibility(seconds: Int): String {
        val minutes = seconds / 60
        val rest = seconds % 60
        val parts = mutableListOf<String>()
        if (minutes > 0) parts += "$minutes ${if (minutes == 1) "minute" else "minutes"}"
        // Seconds show whenever minutes are zero: 0 gives "0 seconds", 65 gives "1 minute 5
        // seconds", 120 gives "2 minutes".
        if (rest > 0 || minutes == 0) parts += "$rest ${if (rest == 1) "second" else "seconds"}"
        return parts.joinToString(" ")
    }
}
