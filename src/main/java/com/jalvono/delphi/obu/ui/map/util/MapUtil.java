package com.jalvono.delphi.obu.ui.map.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;

import java.util.List;

/**
 * Map helpers: point conversions, ground distances and zoom levels of the Web Mercator map (256 dp
 * wide world at zoom 0), and the text of the unknown-locations banner.
 */
public final class MapUtil {

    private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;
    private static final double TILE_SIZE_DP = 256;

    private MapUtil() {
    }

    public static LatLng convertLatLonToLatLng(LatLon latLon) {
        return new LatLng(latLon.latitude, latLon.longitude);
    }

    public static LatLon convertLatLngToLatLon(LatLng latLng) {
        return new LatLon(latLng.latitude, latLng.longitude);
    }

    /**
     * The metres on the ground that dp spans at the latitude and zoom.
     */
    public static double calculateGroundDistanceDp(double latitude, float zoom, int dp) {
        return dp * metersPerDpAtZoom0(latitude) / Math.pow(2, zoom);
    }

    /**
     * The zoom at which radiusMeters on the ground spans coverageDp at the latitude.
     */
    public static double calculateMapZoom(double latitude, float radiusMeters, int coverageDp) {
        return log2(coverageDp * metersPerDpAtZoom0(latitude) / radiusMeters);
    }

    /**
     * The largest zoom showing the whole box across a map mapWidthPx wide (and as high). Infinite
     * for a single point; NaN for a single point on a map without width.
     */
    public static float getBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, DisplayMetrics metrics) {
        double widthDp = mapWidthPx / metrics.density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double zoom = Math.min(log2(widthDp / (lngFraction * TILE_SIZE_DP)), log2(widthDp / (latFraction * TILE_SIZE_DP)));
        return (float) zoom;
    }

    /**
     * The mean of the points.
     */
    public static LatLon centroid(LatLon[] points) {
        double latitude = 0;
        double longitude = 0;
        for (LatLon point : points) {
            latitude += point.latitude;
            longitude += point.longitude;
        }
        return new LatLon(latitude / points.length, longitude / points.length);
    }

    /**
     * Names the one vehicle without a known location, or counts them out of all the vehicles.
     */
    public static String generateVehicleLocationsUnknownMessage(Context context, List<Vehicle> vehicles, int vehiclesCount) {
        if (vehicles.size() == 1) {
            String title = describeVehicle(new Resources(context), vehicles.get(0)).getTitle();
            return context.getString(R.string.obu__page_vehicleLocations_locationUnknownFor, title);
        }
        return context.getString(R.string.obu__page_vehicleLocations_locationsUnknownCount, vehicles.size(), vehiclesCount);
    }

    public static VehicleDescription describeVehicle(Resources resources, Vehicle v) {
        return new VehicleDescription.Builder(resources).setYear(v.year).setModel(v.model).setNickname(v.nickname)
                .setFriendlyName(v.friendlyName).setDescription(v.description).setVin(v.vin).build();
    }

    private static double metersPerDpAtZoom0(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE_METERS / TILE_SIZE_DP;
    }

    /** The point's place down the world map, from 0 (north) to 1 (south). */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
