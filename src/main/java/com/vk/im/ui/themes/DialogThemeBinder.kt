/*
 * Resolves a colour attribute of the theme from the view's context and applies it to the view as a
 * tint.
 */
package com.vk.im.ui.themes

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import com.vk.core.util.resolveColor

/** Colours views with the chat's theme attributes. */
class DialogThemeBinder {

    fun tint(view: View, @AttrRes attr: Int) {
        val color = ColorStateList.valueOf(view.context.resolveColor(attr))
        // An ImageView has its image tinted and a ProgressBar its progress; any other view has its
        // background tinted.
        when (view) {
            is ImageView -> view.imageTintList = color
            is ProgressBar -> view.progressTintList = color
            else -> view.backgroundTintList = color
        }
    }
}
