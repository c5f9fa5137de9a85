package com.vk.core.util

import android.os.Build

object OsUtil {
    /** Old systems keep the last non-zero volume when it is set straight to 0. */
    @JvmStatic
    fun isVolumeWorkaroundNeeded() = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
}
