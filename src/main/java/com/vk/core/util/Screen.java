package com.vk.core.util;

import android.content.res.Resources;

public class Screen {

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp(float dp) {
        return Math.round(dp * density());
    }

    public static int dpToPx(float dp) {
        return dp(dp);
    }
}
