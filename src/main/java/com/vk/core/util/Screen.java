package com.vk.core.util;

import android.content.res.Resources;

/** Screen metrics: dp converted to pixels by the display density. */
public final class Screen {

    private Screen() {}

    public static int dp(int dp) {
        return dp((float) dp);
    }

    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
