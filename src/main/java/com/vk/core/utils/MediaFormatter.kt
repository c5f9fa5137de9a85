/*
 * Produces a single spannable line, with a null title treated as empty and only the subtitle
 * coloured.
 */
package com.vk.core.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object MediaFormatter {
    /** [title], then [subtitle] (when there is one) in [subtitleColor]. */
    @JvmStatic
    fun formatTitle(context: Context, title: String?, subtitle: String?, subtitleColor: Int): CharSequence {
        val text = SpannableStringBuilder(title.orEmpty())
        if (!subtitle.isNullOrEmpty()) {
            // The start skips the space: title "Song" and subtitle "Live" colour offsets 5 to 9.
            val start = text.length + 1
            text.append(' ').append(subtitle)
            text.setSpan(ForegroundColorSpan(subtitleColor), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
