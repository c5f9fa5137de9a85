/*
 * Something that takes a ColorFilter, which may be null.
 */
package com.vk.imageloader.view

import android.graphics.ColorFilter

interface WithColorFilter {
    fun setColorFilter(colorFilter: ColorFilter?)
}
