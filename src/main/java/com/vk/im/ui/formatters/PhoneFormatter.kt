/*
 * Formats a raw phone string for display. It keeps only the digits and asks Android's
 * PhoneNumberUtils to format them as an international number; when that yields nothing, it splits
 * them into fixed groups itself, and then turns dashes into spaces.
 */
package com.vk.im.ui.formatters

import android.telephony.PhoneNumberUtils

class PhoneFormatter {

    fun formatPhone(phone: String?): CharSequence {
        // Removes everything that is not a digit, so "+7 (999) 123-45-67" becomes "79991234567"; a
        // null input returns an empty string.
        val clearPhone = phone?.replace(Regex("[^\\d]"), "") ?: return ""
        if (clearPhone.isEmpty()) return ""

        var result = formatWithPlus(clearPhone)
        // The manual grouping is used only when PhoneNumberUtils gives back an empty result.
        if (result.isEmpty()) result = formatWithGroups(clearPhone)

        // Dashes from either path are turned into spaces, so groups are always separated by
        // spaces.
        return result.replace('-', ' ')
    }

    private fun formatWithPlus(clearPhone: String): String {
        val phoneWithPlus = if (clearPhone.startsWith("+")) {
            clearPhone
        } else {
            "+" + clearPhone
        }

        // An empty default country is passed, so the leading "+" is what tells the formatter where
        // the country code starts; a null result is treated as empty.
        return PhoneNumberUtils.formatNumber(phoneWithPlus, "") ?: ""
    }

    // Последние 10 цифр делятся на группы 3-3-2-2, всё перед ними считается кодом страны
    private fun formatWithGroups(clearPhone: String): String {
        // Ten digits or fewer are returned unchanged, without a "+".
        if (clearPhone.length <= 10) return clearPhone

        val length = clearPhone.length
        // Example: "79991234567" has 11 digits, so the cut points are 1, 4, 7 and 9, giving "+7
        // 999 123 45 67".
        val countryEnd = length - 10
        val areaEnd = length - 7
        val firstEnd = length - 4
        val secondEnd = length - 2

        val builder = StringBuilder()
        builder.append('+')
        builder.append(clearPhone.substring(0, countryEnd))
        builder.append(' ')
        builder.append(clearPhone.substring(countryEnd, areaEnd))
        builder.append(' ')
        builder.append(clearPhone.substring(areaEnd, firstEnd))
        builder.append(' ')
        builder.append(clearPhone.substring(firstEnd, secondEnd))
        builder.append(' ')
        builder.append(clearPhone.substring(secondEnd))

        return builder.toString()
    }
}
