/*
 * Float clamping; when min exceeds max, min wins: clamp(5, 3, 2) is 3.
 */
package com.vk.core.util

object MathUtils {
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = maxOf(min, minOf(max, value))
}
