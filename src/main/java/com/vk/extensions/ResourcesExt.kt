/*
 * Rounds dp times the screen density to whole pixels, e.g. 1.5 dp at density 2.0 gives 3.
 */
package com.vk.extensions

import android.content.res.Resources

fun Resources.dpToPx(dp: Float): Int = Math.round(dp * displayMetrics.density)
