/*
 * Screen helpers; all but getDisplayWidth read the system Resources, not an app context.
 */
package com.vk.core.util;

import android.content.res.Resources;

public class Screen {

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp(int dp) {
        return dp((float) dp);
    }

    public static int dp(float dp) {
        // Rounds to the nearest pixel: 1.5 dp at density 2.625 is 3.94, so 4.
        return Math.round(dp * density());
    }

    /** A tablet: the smallest screen side is 600 dp or more. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getDisplayWidth(android.content.Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int widthDp() {
        android.util.DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        // Pixels back to dp: 1080 px at density 2.625 is 411.4, so 411.
        return Math.round(m.widthPixels / m.density);
    }
}
