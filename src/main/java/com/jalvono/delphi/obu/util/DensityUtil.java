package com.jalvono.delphi.obu.util;

import android.util.DisplayMetrics;

/**
 * Converts between screen pixels and density-independent pixels (dp).
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int convertPixelToDip(DisplayMetrics metrics, int pixels) {
        return Math.round(pixels / metrics.density);
    }

    public static int convertDipToPixel(DisplayMetrics metrics, int dips) {
        return Math.round(dips * metrics.density);
    }
}
