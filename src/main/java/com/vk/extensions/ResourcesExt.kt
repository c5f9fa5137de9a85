package com.vk.extensions

import android.content.res.Resources

fun Resources.dpToPx(dp: Float): Int = Math.round(dp * displayMetrics.density)

object ResourcesExt {
    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int = resources.dpToPx(dp)
}
