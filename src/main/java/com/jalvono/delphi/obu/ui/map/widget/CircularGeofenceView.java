package com.jalvono.delphi.obu.ui.map.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.jalvono.delphi.obu.ui.graphics.Point;

/**
 * A circle centred in the view (under the crosshair, so the map is moved under it). Its radius
 * starts at half the coverage of the view; while editing, dragging sets the radius to the finger's
 * distance from the centre, between the handle size and half the smaller side.
 */
public class CircularGeofenceView extends GeofenceView {

    private float radius;
    private float savedRadius;

    public CircularGeofenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRadius() {
        return radius;
    }

    public Point getCenter() {
        return new Point(getWidth() / 2, getHeight() / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = getCoverage(w, h) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, strokePaint);
        if (isEditable()) {
            drawHandle(canvas, cx + radius, cy);
        }
    }

    @Override
    protected void saveShape() {
        savedRadius = radius;
    }

    @Override
    protected void restoreShape() {
        radius = savedRadius;
    }

    @Override
    protected void onEditTouch(boolean down, float x, float y) {
        float distance = (float) Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f);
        radius = Math.max(2 * handleRadius, Math.min(Math.min(getWidth(), getHeight()) / 2f, distance));
    }
}
