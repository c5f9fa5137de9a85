package com.vk.libvideo

import android.content.res.Resources
import android.graphics.drawable.Drawable

object VideoUtils {

    /** The badge after a badged video's title. */
    @JvmStatic
    fun getTitleBadge(resources: Resources): Drawable = resources.getDrawable(DrawableRes.ic_verified_16, null)

    /** [seconds] as "1:35" or, from an hour, "1:02:05". */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }
}
