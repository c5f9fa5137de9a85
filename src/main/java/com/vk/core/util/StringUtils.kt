package com.vk.core.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object StringUtils {
    /** 999 as is, 1234 as "1.2K", 15300 as "15K", 2500000 as "2.5M". */
    @JvmStatic
    fun formatCompactCount(count: Long): String {
        val (value, suffix) = when {
            count >= 1_000_000 -> count / 1_000_000.0 to "M"
            count >= 1_000 -> count / 1_000.0 to "K"
            else -> return count.toString()
        }
        val format = DecimalFormat(if (value < 10) "0.#" else "0", DecimalFormatSymbols(Locale.US))
        format.roundingMode = java.math.RoundingMode.DOWN
        return format.format(value) + suffix
    }

    /** The count with a space between thousands, as "12 345". */
    @JvmStatic
    fun formatCount(count: Int): String = String.format(Locale.US, "%,d", count).replace(',', ' ')
}
