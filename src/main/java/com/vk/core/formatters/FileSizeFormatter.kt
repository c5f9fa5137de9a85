package com.vk.core.formatters

import java.util.Locale

/** A file size in bytes written as B, KB, MB or GB with at most one decimal. */
object FileSizeFormatter {

    private val UNITS = arrayOf("B", "KB", "MB", "GB")

    @JvmStatic
    fun format(size: Long, sb: StringBuilder) {
        var value = size.toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        val number = if (unit == 0 || value >= 100) value.toLong().toString() else String.format(Locale.US, "%.1f", value).removeSuffix(".0")
        sb.append(number).append(' ').append(UNITS[unit])
    }
}
