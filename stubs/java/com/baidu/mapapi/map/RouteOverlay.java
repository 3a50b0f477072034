/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): draws an
 * MKRoute. The stand-in draws nothing, so the start and end marker drawables are not kept.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends Overlay {

    private MKRoute route;

    public RouteOverlay(Activity activity, MapView mapView) {
    }

    public void setData(MKRoute route) {
        this.route = route;
    }

    public MKRoute getRoute() {
        return route;
    }

    public void setStMarker(Drawable marker) {
        // not drawn by the stand-in
    }

    public void setEnMarker(Drawable marker) {
        // not drawn by the stand-in
    }

    public int getLatSpanE6() {
        return span(true);
    }

    public int getLonSpanE6() {
        return span(false);
    }

    private int span(boolean latitude) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (GeoPoint[] segment : route.getSegments()) {
            for (GeoPoint p : segment) {
                int v = latitude ? p.getLatitudeE6() : p.getLongitudeE6();
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        return max >= min ? max - min : 0;
    }
}
