/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): moves and
 * zooms its MapView. Moves are immediate; the stand-in has no rotation or overlook gestures.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 19;

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public float setZoom(float zoom) {
        mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        mapView.refresh();
        return mapView.zoom;
    }

    public void enableClick(boolean enabled) {
        mapView.clickEnabled = enabled;
    }

    public void setRotationGesturesEnabled(boolean enabled) {
        // the stand-in map never rotates
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        // the stand-in map is never tilted
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.refresh();
    }

    /** Zooms to the largest whole level at which the spans around the centre fit the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        double lat = mapView.center.getLatitudeE6() / 1E6;
        double dy = Math.abs(Projection.y(lat + latSpanE6 / 2E6) - Projection.y(lat - latSpanE6 / 2E6));
        double dx = Math.abs(lonSpanE6) / 360E6;
        double zoom = Math.min(log2(mapView.getWidth() / (256 * dx)), log2(mapView.getHeight() / (256 * dy)));
        if (!Double.isNaN(zoom)) {
            setZoom((float) Math.floor(Math.min(zoom, MAX_ZOOM)));
        }
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
