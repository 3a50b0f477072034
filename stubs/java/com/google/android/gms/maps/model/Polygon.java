/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): a closed outline on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class Polygon extends Shape {

    public Polygon(PolygonOptions o) {
        super(o.points, o.fillColor, o.strokeColor, o.strokeWidth, o.visible);
    }

    @Override
    public void draw(Canvas canvas, float[] xy, float pixelsPerMeter, Paint paint) {
        paint(canvas, Polyline.path(xy, true), paint);
    }
}
