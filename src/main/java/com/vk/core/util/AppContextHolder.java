package com.vk.core.util;

import android.content.Context;

/** The application context, set by the Application at its start. */
public final class AppContextHolder {
    public static Context context;

    private AppContextHolder() {}
}
