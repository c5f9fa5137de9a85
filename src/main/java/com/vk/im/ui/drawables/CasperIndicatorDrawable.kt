/*
 * Builds a round indicator from three stacked layers: a full-size oval in the background_content
 * color, an accent oval inset by accentInset, and the given icon tinted white and inset by
 * iconInset. Because the accent oval is smaller, the background shows as a ring around it. The
 * init block and setAccentTint address layers 1 and 2 by index, so they depend on this layer
 * order.
 */
package com.vk.im.ui.drawables

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import com.vk.core.util.Screen
import com.vk.core.util.resolveColor
import com.vk.im.ui.R

class CasperIndicatorDrawable(
    context: Context,
    @DrawableRes drawableRes: Int,
    @Px accentInset: Int,
    @Px iconInset: Int
) : LayerDrawable(arrayOf(
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(context.resolveColor(R.attr.background_content))
        },
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(context.resolveColor(R.attr.accent))
        },
        context.getDrawable(drawableRes)?.apply {
            setTint(Color.WHITE)
        })) {
    init {
        setLayerInset(1, accentInset, accentInset, accentInset, accentInset)
        setLayerInset(2, iconInset, iconInset, iconInset, iconInset)
    }

    fun setAccentTint(@ColorInt tint: Int) {
        // Layer 1 is the accent oval, so this tint overrides its theme accent color.
        getDrawable(1).setTint(tint)
    }

    companion object {

        fun createSmall(context: Context): CasperIndicatorDrawable {
            // In the small variant the icon inset, Screen.dp(3f), is twice the accent inset,
            // Screen.dp(1.5f).
            return CasperIndicatorDrawable(context, R.drawable.ic_ghost_12, Screen.dp(1.5f), Screen.dp(3f))
        }

        fun createLarge(context: Context): CasperIndicatorDrawable {
            return CasperIndicatorDrawable(context, R.drawable.ic_ghost_18, Screen.dp(2f), Screen.dp(4f))
        }
    }
}
