package com.jalvono.delphi.obu.ui.graphics;

/**
 * A screen point in pixels; an android.graphics.Point, so the map projection takes it.
 */
public class Point extends android.graphics.Point {

    public Point(int x, int y) {
        super(x, y);
    }

    public Point(android.graphics.Point point) {
        super(point.x, point.y);
    }
}
