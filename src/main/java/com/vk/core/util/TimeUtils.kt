/*
 * Turns unix-second Int timestamps into display text: a locale medium date, or a relative string
 * chosen by comparing year and day with the current calendar.
 */
package com.vk.core.util

import android.content.res.Resources
import com.vtosters.lite.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** The date of [seconds] since 1970, in the user's locale ("Mar 5, 2020"). */
    @JvmStatic
    fun formatDate(seconds: Int): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(seconds * 1000L))

    /** [time] (unix seconds) as "today at 14:05", "5 Dec at 14:05" this year, or "5 Dec 2023" before. */
    @JvmStatic
    fun formatTime(time: Int, res: Resources): String {
        // The 1000L widens to Long before multiplying; an Int product would overflow beyond about
        // 24 days of milliseconds.
        val date = Date(time * 1000L)
        val then = Calendar.getInstance().apply { this.time = date }
        val now = Calendar.getInstance()
        val clock = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
        return when {
            then.get(Calendar.YEAR) != now.get(Calendar.YEAR) -> SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date)
            // Reached only within the current year, so the day of year alone identifies today.
            then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) -> res.getString(R.string.time_today_at, clock)
            else -> res.getString(R.string.time_date_at, SimpleDateFormat("d MMM", Locale.getDefault()).format(date), clock)
        }
    }
}
