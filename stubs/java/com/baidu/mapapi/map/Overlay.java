/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): base of
 * everything a MapView holds in getOverlays(). The stand-in draws nothing; a tap on the map is
 * offered to the overlays, top one first.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

    /** Handles a tap at screen pixel (x, y), the map point p; true when consumed. */
    boolean tap(MapView mapView, GeoPoint p, int x, int y) {
        return false;
    }
}
