package ru.vtosters.lite.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Formats that follow the device's locale. */
public final class LocaleUtils {

    private LocaleUtils() {}

    /** The date format of the attachments history: day, month, year and time in the device's locale. */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault());
    }
}
