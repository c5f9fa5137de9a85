package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources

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

/** The Activity behind this context, unwrapping ContextWrappers; null when there is none. */
fun Context.toActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext?.toActivity()
    else -> null
}

fun Context.getDrawableCompat(resId: Int): Drawable? = AppCompatResources.getDrawable(this, resId)

/** The drawable [drawableRes] tinted with the theme colour [attrRes]. */
fun Context.getTintedDrawable(drawableRes: Int, attrRes: Int): Drawable? =
        getDrawableCompat(drawableRes)?.mutate()?.apply { setColorFilter(resolveColor(attrRes), PorterDuff.Mode.SRC_IN) }
