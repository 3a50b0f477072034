/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): the view of a GoogleMap. It paints the map type's ground colour and the map's
 * shapes, holds its marker labels, and turns a tap, a long press and a drag into the map's click,
 * long-click and camera move.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Shape;

import java.util.List;

class MapView extends FrameLayout {

    final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this, options);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.click((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.longClick((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                map.scrollBy(dx, dy);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    /** Takes all the room offered, as a map does, whatever its layout parameters. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.placeMarkers();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? 0xff33402f : 0xffeae6dc);
        Projection projection = map.getProjection();
        for (Shape shape : map.shapes) {
            List<LatLng> points = shape.getPoints();
            if (shape.isVisible() && !points.isEmpty()) {
                float[] xy = new float[points.size() * 2];
                for (int i = 0; i < points.size(); i++) {
                    Point point = projection.toScreenLocation(points.get(i));
                    xy[2 * i] = point.x;
                    xy[2 * i + 1] = point.y;
                }
                shape.draw(canvas, xy, (float) projection.pixelsPerMeter(points.get(0).latitude), paint);
            }
        }
    }
}
