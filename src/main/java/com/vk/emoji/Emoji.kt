package com.vk.emoji

import android.text.SpannableString

/** Emoji in texts: the system font draws them, so a text only becomes a spannable for its callers' spans. */
class Emoji {

    fun replaceEmoji(text: CharSequence?): CharSequence = SpannableString(text ?: "")

    companion object {
        private val instance = Emoji()

        @JvmStatic
        fun instance() = instance
    }
}
