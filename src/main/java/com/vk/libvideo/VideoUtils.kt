package com.vk.libvideo

import android.content.res.Resources
import android.graphics.drawable.Drawable

object VideoUtils {

    /** The badge after a badged video's title. */
    @JvmStatic
    fun getTitleBadge(resources: Resources): Drawable = resources.getDrawable(DrawableRes.ic_verified_16, null)
}
