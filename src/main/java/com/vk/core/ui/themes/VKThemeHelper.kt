package com.vk.core.ui.themes

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ContextThemeWrapper
import androidx.annotation.AttrRes
import com.vk.core.util.AppContextHolder
import com.vtosters.lite.R

/** The app's current theme: theme attributes resolved to colours and drawables. */
object VKThemeHelper {

    /** The application context wrapped in the messenger theme. */
    val themedContext: Context by lazy { ContextThemeWrapper(AppContextHolder.context, R.style.VkIm_Theme) }

    /** The app's current theme. */
    fun currentTheme(): android.content.res.Resources.Theme = AppContextHolder.context.theme

    @JvmStatic
    fun resolveColor(@AttrRes attr: Int): Int {
        val value = TypedValue()
        themedContext.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    /** The resource that the theme gives [attr], or 0. */
    fun resolveResource(@AttrRes attr: Int): Int {
        val value = TypedValue()
        themedContext.theme.resolveAttribute(attr, value, true)
        return value.resourceId
    }

    fun resolveDrawable(@AttrRes attr: Int): Drawable? {
        val value = TypedValue()
        if (!themedContext.theme.resolveAttribute(attr, value, true) || value.resourceId == 0) return null
        return themedContext.getDrawable(value.resourceId)
    }
}
