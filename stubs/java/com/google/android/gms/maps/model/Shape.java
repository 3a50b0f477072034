/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): what circles, polygons and polylines share; the map draws a shape while it is
 * visible and not removed.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public abstract class Shape {

    final List<LatLng> points;
    final int fillColor;
    final int strokeColor;
    final float strokeWidth;
    boolean visible;
    private boolean removed;

    Shape(List<LatLng> points, int fillColor, int strokeColor, float strokeWidth, boolean visible) {
        this.points = points;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.visible = visible;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible && !removed;
    }

    public void remove() {
        removed = true;
    }

    /** Draws the shape whose points are at these screen coordinates (x0, y0, x1, y1, ...). */
    public abstract void draw(Canvas canvas, float[] xy, float pixelsPerMeter, Paint paint);

    void paint(Canvas canvas, android.graphics.Path path, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        if (fillColor != 0) {
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }
}
