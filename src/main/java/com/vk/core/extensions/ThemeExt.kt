package com.vk.core.extensions

import android.content.res.Resources
import android.util.TypedValue
import android.view.View

/** Gives the view the background colour of [theme]. */
fun applyTheme(view: View, theme: Resources.Theme) {
    val value = TypedValue()
    if (theme.resolveAttribute(android.R.attr.colorBackground, value, true)) view.setBackgroundColor(value.data)
}
