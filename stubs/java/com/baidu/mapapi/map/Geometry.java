/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): the shape of
 * a Graphic; the app draws circles (centre and radius in metres).
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

    private GeoPoint center;
    private int radius;

    public void setCircle(GeoPoint center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }
}
