package com.vk.core.util

import java.text.DateFormat
import java.util.Date

object TimeUtils {
    /** The date of [seconds] since 1970, in the user's locale ("Mar 5, 2020"). */
    @JvmStatic
    fun formatDate(seconds: Int): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(seconds * 1000L))
}
