package com.vk.core.util;

import android.content.res.Resources;

/** Screen metrics. */
public final class Screen {

    private Screen() {}

    /** [dp] density-independent pixels in pixels. */
    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
