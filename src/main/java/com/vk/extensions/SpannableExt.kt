package com.vk.extensions

import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** The whole text shown as a link in [color]. */
fun Spannable.applyLinkSpan(color: Int) {
    setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
