/*
 * Stand-in for the Google Analytics v3 field names (see GoogleAnalytics).
 */
package com.google.analytics.tracking.android;

public final class Fields {

    private Fields() {
    }

    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
