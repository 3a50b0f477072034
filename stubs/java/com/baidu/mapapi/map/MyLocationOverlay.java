/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): the user's
 * own location on the map. A tap within 20 px of it goes to dispatchTap().
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

    private LocationData data;

    public MyLocationOverlay(MapView mapView) {
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public LocationData getMyLocation() {
        return data;
    }

    protected boolean dispatchTap() {
        return false;
    }

    @Override
    boolean tap(MapView mapView, GeoPoint p, int x, int y) {
        if (data == null) {
            return false;
        }
        Point at = mapView.getProjection().toPixels(
                new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6)), null);
        return Math.hypot(x - at.x, y - at.y) <= 20 && dispatchTap();
    }
}
