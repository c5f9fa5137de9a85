package com.vk.extensions

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.vk.core.ui.IdClickListener
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.resolveColor

/** The view's margins from its MarginLayoutParams; 0 for other layout params. */
val View.marginLeft: Int get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

val View.marginRight: Int get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

val View.marginTop: Int get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

val View.marginBottom: Int get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

fun View.setOnClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

fun View.setSize(width: Int, height: Int) {
    val lp = layoutParams ?: ViewGroup.LayoutParams(width, height)
    lp.width = width
    lp.height = height
    layoutParams = lp
}

fun ViewGroup.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/** A zero style id leaves the text as it is. */
fun TextView.applyTextAppearance(style: Int) {
    if (style != 0) setTextAppearance(style)
}

fun ImageView.applyTint(color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** The text in the app theme's colour [attr]. */
fun TextView.setTextColorAttr(attr: Int) {
    setTextColor(VKThemeHelper.resolveColor(attr))
}

fun View.isViewVisible(): Boolean = visibility == View.VISIBLE

fun <T : View> View.findView(id: Int): T = findViewById(id)

fun <T : View> View.findViewOrNull(id: Int): T? = findViewById(id)

/** Accessibility reads this view after the view [id]. */
fun View.linkToViewId(id: Int) {
    accessibilityTraversalAfter = id
}

/** Tints the image with the theme colour [attrRes]. */
fun ImageView.setAttrColorFilter(attrRes: Int) {
    setColorFilter(context.resolveColor(attrRes))
}

/** Clicks go to [listener] with this view's id. */
fun View.setOnIdClickListener(listener: IdClickListener<*>) {
    setOnClickListener { listener.onClick(id, null) }
}
