/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): the map view.
 * It draws no tiles; it keeps its centre, zoom, satellite flag and overlays, projects with
 * Projection, reports "loaded" to its listener once attached, and offers a tap to its overlays.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends FrameLayout {

    GeoPoint center = new GeoPoint(0, 0);
    float zoom = 12;
    boolean clickEnabled = true;
    private boolean satellite;
    private boolean builtInZoomControls = true;
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MKMapViewListener listener;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoom;
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
        refresh();
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public boolean isBuiltInZoomControls() {
        return builtInZoomControls;
    }

    public void refresh() {
        invalidate();
    }

    /** Keeps the listener and tells it the (tile-less) map has loaded once the view is attached. */
    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (MapView.this.listener != null) {
                    MapView.this.listener.onMapLoadFinish();
                }
            }
        });
    }

    public void onPause() {
        // no tile loading or rendering thread to pause
    }

    public void onResume() {
        // nothing paused to resume
    }

    public void destroy() {
        listener = null;
        overlays.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("baidu.map.centerLatE6", center.getLatitudeE6());
        outState.putInt("baidu.map.centerLonE6", center.getLongitudeE6());
        outState.putFloat("baidu.map.zoom", zoom);
        outState.putBoolean("baidu.map.satellite", satellite);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && clickEnabled) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            GeoPoint p = projection.fromPixels(x, y);
            List<Overlay> topFirst = new ArrayList<Overlay>(overlays);
            Collections.reverse(topFirst);
            for (Overlay overlay : topFirst) {
                if (overlay.tap(this, p, x, y)) {
                    break;
                }
            }
        }
        return clickEnabled || super.onTouchEvent(event);
    }
}
