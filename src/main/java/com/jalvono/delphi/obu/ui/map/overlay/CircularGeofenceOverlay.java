/*
 * Draws a circular geofence on a Google map. The builder fills in the centre, the radius in metres
 * and the shared geofence values. GeofenceOverlay.add then draws the circle and puts the pin at
 * the centre. build hands out the one overlay the builder wraps, so later setter calls still
 * change an overlay already built.
 */
package com.jalvono.delphi.obu.ui.map.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * A circular geofence on a Google map, with its pin at the centre.
 */
public class CircularGeofenceOverlay extends GeofenceOverlay {

    private LatLng center;
    private int radiusMeters;
    private Circle circle;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void addShape(GoogleMap map) {
        circle = map.addCircle(new CircleOptions().center(center).radius(radiusMeters).strokeWidth(strokeWidth)
                .strokeColor(borderColor).fillColor(fillColor).visible(visible));
    }

    @Override
    protected void removeShape() {
        // The circle is null when remove runs on an overlay that was never added, so the check
        // keeps remove from failing in that case.
        if (circle != null) {
            circle.remove();
        }
    }

    @Override
    protected LatLng getPinPosition() {
        return center;
    }

    public static class Builder extends GeofenceOverlay.Builder<Builder> {
        private final CircularGeofenceOverlay overlay = new CircularGeofenceOverlay();

        @Override
        protected GeofenceOverlay overlay() {
            return overlay;
        }

        public Builder center(LatLng center) {
            overlay.center = center;
            return this;
        }

        public Builder radius(int radiusMeters) {
            overlay.radiusMeters = radiusMeters;
            return this;
        }

        public CircularGeofenceOverlay build() {
            return overlay;
        }
    }
}
