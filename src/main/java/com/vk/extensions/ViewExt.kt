package com.vk.extensions

import android.view.View
import android.widget.ImageView
import com.vk.core.ui.IdClickListener
import com.vk.core.util.resolveColor

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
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
