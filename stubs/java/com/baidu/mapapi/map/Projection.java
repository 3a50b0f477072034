/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): screen
 * pixels to map points and back, Web-Mercator on a world 256 * 2^zoom pixels wide, the map
 * centre at the middle of the view.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint p, Point out) {
        Point result = out != null ? out : new Point();
        double world = worldSize(mapView.getZoomLevel());
        GeoPoint c = mapView.getMapCenter();
        result.x = (int) Math.round((x(p) - x(c)) * world + mapView.getWidth() / 2.0);
        result.y = (int) Math.round((y(p.getLatitudeE6() / 1E6) - y(c.getLatitudeE6() / 1E6)) * world
                + mapView.getHeight() / 2.0);
        return result;
    }

    public GeoPoint fromPixels(int px, int py) {
        double world = worldSize(mapView.getZoomLevel());
        GeoPoint c = mapView.getMapCenter();
        double x = x(c) + (px - mapView.getWidth() / 2.0) / world;
        double y = y(c.getLatitudeE6() / 1E6) + (py - mapView.getHeight() / 2.0) / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round((x * 360 - 180) * 1E6));
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Mercator x of a point as a fraction of the world width. */
    static double x(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180) / 360;
    }

    /** Mercator y of a latitude as a fraction of the world height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
