package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.os.Build;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Date formats that follow the user's locale and date settings on every Android version: the
 * medium date of the device settings and a short month-and-day pattern.
 */
public final class DateFormatCompat {

    /**
     * Skeleton of the short text date: abbreviated month and day of month, e.g. "Mar 5".
     */
    private static final String SHORT_TEXT_DATE_SKELETON = "MMMd";

    private DateFormatCompat() {
    }

    /**
     * Returns the medium date format of the device's date settings, e.g. "Mar 5, 2015" in English.
     */
    public static DateFormat getLocalizedMediumDateFormat(Context context) {
        return android.text.format.DateFormat.getMediumDateFormat(context);
    }

    /**
     * Returns a SimpleDateFormat pattern of abbreviated month and day ordered as the default
     * locale writes them, e.g. "MMM d" in English or "d MMM" in French. Versions without best
     * pattern support get "MMM d".
     */
    public static String getLocalizedShortTextDateFormat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), SHORT_TEXT_DATE_SKELETON);
        }
        return "MMM d";
    }
}
