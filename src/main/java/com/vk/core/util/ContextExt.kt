package com.vk.core.util

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/** The colour that the context's theme gives [attr]. */
@ColorInt
fun Context.resolveColor(@AttrRes attr: Int): Int {
    val a = obtainStyledAttributes(intArrayOf(attr))
    try {
        return a.getColor(0, 0)
    } finally {
        a.recycle()
    }
}
