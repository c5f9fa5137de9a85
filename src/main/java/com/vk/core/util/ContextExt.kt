package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.appcompat.content.res.AppCompatResources

/** The Activity behind this context, unwrapping ContextWrappers; null when there is none. */
fun Context.toActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext?.toActivity()
    else -> null
}

fun Context.getDrawableCompat(resId: Int): Drawable? = AppCompatResources.getDrawable(this, resId)

/** The colour that the theme attribute [attrRes] holds; 0 when the theme has none. */
fun Context.resolveColor(attrRes: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attrRes, value, true)) value.data else 0
}

/** The drawable [drawableRes] tinted with the theme colour [attrRes]. */
fun Context.getTintedDrawable(drawableRes: Int, attrRes: Int): Drawable? =
        getDrawableCompat(drawableRes)?.mutate()?.apply { setColorFilter(resolveColor(attrRes), PorterDuff.Mode.SRC_IN) }
