/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): a circle on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Collections;

public final class Circle extends Shape {

    private final double radius;

    public Circle(CircleOptions o) {
        super(Collections.singletonList(o.center), o.fillColor, o.strokeColor, o.strokeWidth, o.visible);
        radius = o.radius;
    }

    @Override
    public void draw(Canvas canvas, float[] xy, float pixelsPerMeter, Paint paint) {
        Path path = new Path();
        path.addCircle(xy[0], xy[1], (float) radius * pixelsPerMeter, Path.Direction.CW);
        paint(canvas, path, paint);
    }
}
