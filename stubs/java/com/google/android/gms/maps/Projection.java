/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): between points and screen pixels of the map as its camera was when asked, in the
 * Web Mercator projection with 256 dp wide tiles.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final double world;
    private final double originX;
    private final double originY;

    Projection(GoogleMap map) {
        world = worldSize(map.view.getResources().getDisplayMetrics().density, map.zoom);
        int[] p = map.padding;
        originX = x(map.target.longitude) * world - (p[0] + (map.view.getWidth() - p[0] - p[2]) / 2.0);
        originY = y(map.target.latitude) * world - (p[1] + (map.view.getHeight() - p[1] - p[3]) / 2.0);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(x(point.longitude) * world - originX), (int) Math.round(y(point.latitude) * world - originY));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude((point.y + originY) / world), (point.x + originX) / world * 360 - 180);
    }

    /** Pixels per metre on the ground at the latitude. */
    double pixelsPerMeter(double latitude) {
        return world / (40075016.686 * Math.cos(Math.toRadians(latitude)));
    }

    static double worldSize(float density, float zoom) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** The point's place across the world map, from 0 (west) to 1 (east). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** The point's place down the world map, from 0 (north) to 1 (south). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
