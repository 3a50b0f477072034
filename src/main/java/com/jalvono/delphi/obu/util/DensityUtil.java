package com.jalvono.delphi.obu.util;

import android.util.DisplayMetrics;

/**
 * Converts screen pixels to density-independent pixels (dp).
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int convertPixelToDip(DisplayMetrics metrics, int pixels) {
        return Math.round(pixels / metrics.density);
    }
}
