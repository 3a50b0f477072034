/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): datum
 * conversion from GCJ-02 to the map's BD-09 coordinates (the published BD-09 offset formula).
 */
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static GeoPoint fromGcjToBaidu(GeoPoint gcj) {
        double x = gcj.getLongitudeE6() / 1E6;
        double y = gcj.getLatitudeE6() / 1E6;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new GeoPoint((int) Math.round((z * Math.sin(theta) + 0.006) * 1E6),
                (int) Math.round((z * Math.cos(theta) + 0.0065) * 1E6));
    }
}
