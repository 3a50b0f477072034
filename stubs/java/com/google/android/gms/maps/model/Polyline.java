/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): a line through points on the map, drawn straight between them.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class Polyline extends Shape {

    public Polyline(PolylineOptions o) {
        super(o.points, 0, o.color, o.width, o.visible);
    }

    @Override
    public void draw(Canvas canvas, float[] xy, float pixelsPerMeter, Paint paint) {
        paint(canvas, path(xy, false), paint);
    }

    static Path path(float[] xy, boolean closed) {
        Path path = new Path();
        for (int i = 0; i < xy.length; i += 2) {
            if (i == 0) {
                path.moveTo(xy[0], xy[1]);
            } else {
                path.lineTo(xy[i], xy[i + 1]);
            }
        }
        if (closed) {
            path.close();
        }
        return path;
    }
}
