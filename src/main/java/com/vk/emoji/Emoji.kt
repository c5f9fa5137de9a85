package com.vk.emoji

import android.text.Spannable
import android.text.SpannableString

/** Emoji in texts: the system font draws them, so a text is kept as it is, as a spannable. */
class Emoji private constructor() {

    fun replaceEmoji(text: CharSequence?): Spannable = SpannableString(text ?: "")

    companion object {
        private val instance = Emoji()

        @JvmStatic
        fun instance() = instance
    }
}
