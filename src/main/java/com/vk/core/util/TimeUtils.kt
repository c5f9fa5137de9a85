package com.vk.core.util

import java.text.DateFormat
import java.util.Date

object TimeUtils {

    /** The date of the unix time [seconds], as "Nov 14, 2023, 10:13 PM". */
    @JvmStatic
    fun formatDate(seconds: Int): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(seconds * 1000L))
}
