package com.vk.im.ui.formatters

import android.text.SpannableStringBuilder

/** Text ready for spans; the device's font draws its emoji. */
class EmojiFormatter {
    fun format(text: CharSequence): CharSequence = SpannableStringBuilder(text)
}
