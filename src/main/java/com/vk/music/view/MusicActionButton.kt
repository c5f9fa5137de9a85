/*
 * Centres its text and puts a start-side drawable beside it. setIcon replaces that drawable, and 0
 * clears it, along with any drawables on the other sides.
 */
package com.vk.music.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** A music screen's button: an icon before a text. */
class MusicActionButton(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        // Eight dp in pixels, truncated. For example, density 2.5 gives 20.
        compoundDrawablePadding = (8 * resources.displayMetrics.density).toInt()
    }

    fun setIcon(resId: Int) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)
    }
}
