/*
 * Keeps the rectangle as a RectF in view pixels and exposes it as four rounded corner Points.
 * onSizeChanged sets the starting square only while the rectangle is empty. onEditTouch picks a
 * corner at touch-down and moves it on every later touch call. saveShape and restoreShape keep a
 * copy to return to.
 */
package com.jalvono.delphi.obu.ui.map.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jalvono.delphi.obu.ui.graphics.Point;

/**
 * An upright rectangle over the map, at first a square of the view's coverage in its centre.
 * While editing, the corner nearest to where the finger went down follows the finger, the
 * opposite corner staying put.
 */
public class RectangularGeofenceView extends GeofenceView {

    /**
     * RectF.isEmpty also counts zero width or height as empty, so a shape set from points all on
     * one line is replaced by the starting square on the next size change.
     */
    private final RectF rect = new RectF();
    private final RectF savedRect = new RectF();
    /**
     * Chosen at touch-down and kept for the rest of the drag.
     */
    private boolean movingLeft;
    private boolean movingTop;

    public RectangularGeofenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corners clockwise from the top left. */
    public Point[] getPoints() {
        return new Point[] {point(rect.left, rect.top), point(rect.right, rect.top), point(rect.right, rect.bottom),
                point(rect.left, rect.bottom)};
    }

    /** Takes the smallest upright rectangle holding the points. */
    public void setPoints(Point[] points) {
        // Starts from the first point, so at least one point is needed. For example, (10,20) and
        // (30,5) give left 10, top 5, right 30, bottom 20.
        rect.set(points[0].x, points[0].y, points[0].x, points[0].y);
        for (Point point : points) {
            rect.union(point.x, point.y);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rect.isEmpty()) {
            float half = getCoverage(w, h) / 2;
            rect.set(w / 2f - half, h / 2f - half, w / 2f + half, h / 2f + half);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill first, so the outline is drawn over it.
        canvas.drawRect(rect, fillPaint);
        canvas.drawRect(rect, strokePaint);
        if (isEditable()) {
            for (Point corner : getPoints()) {
                drawHandle(canvas, corner.x, corner.y);
            }
        }
    }

    @Override
    protected void saveShape() {
        // RectF.set copies the four values, so later edits to rect leave the saved copy alone.
        savedRect.set(rect);
    }

    @Override
    protected void restoreShape() {
        rect.set(savedRect);
    }

    @Override
    protected void onEditTouch(boolean down, float x, float y) {
        if (down) {
            // A finger exactly midway gives false here, which selects the right or bottom edge.
            movingLeft = Math.abs(x - rect.left) < Math.abs(x - rect.right);
            movingTop = Math.abs(y - rect.top) < Math.abs(y - rect.bottom);
        }
        // Keeps each side at least two handle radii long, so the moving edge never crosses the
        // fixed one. With radius 20 and right at 100, a finger at x=90 moving left puts left at
        // 60.
        float min = 2 * handleRadius;
        if (movingLeft) {
            rect.left = Math.min(x, rect.right - min);
        } else {
            rect.right = Math.max(x, rect.left + min);
        }
        if (movingTop) {
            rect.top = Math.min(y, rect.bottom - min);
        } else {
            rect.bottom = Math.max(y, rect.top + min);
        }
    }

    private static Point point(float x, float y) {
        return new Point(Math.round(x), Math.round(y));
    }
}
