/*
 * Small View and TextView helpers for the top margin, a start drawable and click actions.
 */
package com.vk.core.extensions

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

fun View.setMarginTop(margin: Int) {
    // Does nothing when the view has no margin-aware layout params; reassigning the params makes
    // the view lay out again.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = margin
    layoutParams = params
}

fun TextView.setStartDrawable(drawable: Drawable?) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
}

/** A tag named after the receiver's class, for fragments and logs. */
fun Any.simpleTag(): String = javaClass.simpleName

fun View.onClick(action: () -> Unit) {
    setOnClickListener { action() }
}
