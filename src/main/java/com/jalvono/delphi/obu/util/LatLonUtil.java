package com.jalvono.delphi.obu.util;

import android.location.Location;

import com.jalvono.delphi.obu.domain.model.status.LatLon;

/**
 * Checks on map points: whether a point is a usable location, and whether two points are apart.
 */
public final class LatLonUtil {

    private LatLonUtil() {
    }

    /**
     * True for a point inside the latitude and longitude ranges. Null and 0,0 (the app's value for
     * "no location") are not valid.
     */
    public static boolean isValidCoordinate(LatLon latLon) {
        if (latLon == null) {
            return false;
        }
        if (latLon.latitude == 0 && latLon.longitude == 0) {
            return false;
        }
        return latLon.latitude >= -90 && latLon.latitude <= 90
                && latLon.longitude >= -180 && latLon.longitude <= 180;
    }

    /**
     * True when the points are more than one metre apart on the earth's surface. A null point is
     * apart from any other point and from null.
     */
    public static boolean isMoreThanOneMetreApart(LatLon first, LatLon second) {
        if (first == null || second == null) {
            return true;
        }
        float[] distance = new float[1];
        Location.distanceBetween(first.latitude, first.longitude, second.latitude, second.longitude, distance);
        return distance[0] > 1f;
    }
}
