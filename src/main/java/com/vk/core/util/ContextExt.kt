package com.vk.core.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/** The colour that this context's theme gives the attribute. */
fun Context.resolveColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.data
}
