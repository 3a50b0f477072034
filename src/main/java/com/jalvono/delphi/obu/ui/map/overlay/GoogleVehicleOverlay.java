/*
 * Draws a VehicleOverlay on a Google map and keeps its icon in step with its state. The Builder
 * fills in the inherited fields plus the colours and visibility, and build resolves the icon once.
 * add places a flat marker on the location and, when precisionRadius is above zero, a circle
 * around it. Changing the highlighting state swaps the icon, and remove takes both map objects off
 * again.
 */
package com.jalvono.delphi.obu.ui.map.overlay;

import android.content.Context;
import android.util.TypedValue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

/**
 * A vehicle on a Google map: a marker named after the vehicle, its icon showing the vehicle's
 * state (the live-tracking icon while tracked) turned to its heading, and a circle of the
 * location's precision when it has one.
 */
public class GoogleVehicleOverlay extends VehicleOverlay {

    private int fillColor;
    private int borderColor;
    private boolean visible;
    private BitmapDescriptor icon;
    /**
     * The marker and the circle are set by add and are null before it, which is why remove and the
     * icon update check them first.
     */
    private Marker marker;
    private Circle precisionCircle;

    private GoogleVehicleOverlay() {
    }

    public Marker add(GoogleMap map) {
        // Anchor (0.5, 0.5) puts the icon's middle on the location. flat(true) lays the icon on
        // the map, so the rotation by heading (degrees clockwise) turns with the map.
        marker = map.addMarker(new MarkerOptions().position(new LatLng(location.latitude, location.longitude))
                .title(name).snippet(address).icon(icon).anchor(0.5f, 0.5f).flat(true).rotation(heading).visible(visible));
        if (precisionRadius > 0) {
            // The circle is centred on the marker's position, and its radius is in metres; a
            // radius of 0 or below draws no circle.
            precisionCircle = map.addCircle(new CircleOptions().center(marker.getPosition()).radius(precisionRadius)
                    .fillColor(fillColor).strokeColor(borderColor).visible(visible));
        }
        return marker;
    }

    public void remove() {
        if (marker != null) {
            marker.remove();
        }
        if (precisionCircle != null) {
            precisionCircle.remove();
        }
    }

    public void setVehicleHighlightingState(VehicleHighlightingState highlightingState, Context context) {
        // When the state is unchanged, no icon is rebuilt. The field must change before createIcon
        // runs, because createIcon reads highlightingState.
        if (this.highlightingState != highlightingState) {
            setVehicleHighlightingState(highlightingState);
            icon = createIcon(context);
            if (marker != null) {
                marker.setIcon(icon);
            }
        }
    }

    private BitmapDescriptor createIcon(Context context) {
        // Live tracking overrides both states, so a tracked vehicle always gets the live-tracking
        // drawable.
        if (liveTracking) {
            return BitmapDescriptorFactory.fromResource(R.drawable.obu__vehicle_marker_live_tracking);
        }
        TypedValue value = new TypedValue();
        // iconTypeMap gives the theme attribute for the current states. resolveAttribute with
        // resolveRefs true follows it to a drawable id, for example SELECTED and HIGHLIGHTED give
        // obu__currentVehicleMarkerHighlighted.
        context.getTheme().resolveAttribute(iconTypeMap.get(selectionState, highlightingState), value, true);
        return BitmapDescriptorFactory.fromResource(value.resourceId);
    }

    /**
     * Collects the overlay's values; build draws its icon.
     */
    public static class Builder {
        private final GoogleVehicleOverlay overlay = new GoogleVehicleOverlay();

        public Builder vehicleId(String vehicleId) {
            overlay.vehicleId = vehicleId;
            return this;
        }

        public Builder selectionState(VehicleSelectionState selectionState) {
            overlay.selectionState = selectionState;
            return this;
        }

        public Builder highlightingState(VehicleHighlightingState highlightingState) {
            overlay.highlightingState = highlightingState;
            return this;
        }

        public Builder name(String name) {
            overlay.name = name;
            return this;
        }

        public Builder description(String description) {
            overlay.description = description;
            return this;
        }

        public Builder location(LatLng location) {
            overlay.location = new LatLon(location.latitude, location.longitude);
            return this;
        }

        public Builder address(String address) {
            overlay.address = address;
            return this;
        }

        public Builder heading(float heading) {
            overlay.heading = heading;
            return this;
        }

        public Builder speed(int speed) {
            overlay.speed = speed;
            return this;
        }

        public Builder precisionRadius(int precisionRadius) {
            overlay.precisionRadius = precisionRadius;
            return this;
        }

        public Builder fillColor(int fillColor) {
            overlay.fillColor = fillColor;
            return this;
        }

        public Builder borderColor(int borderColor) {
            overlay.borderColor = borderColor;
            return this;
        }

        public Builder visible(boolean visible) {
            overlay.visible = visible;
            return this;
        }

        public Builder liveTrackingEnabled(boolean liveTracking) {
            overlay.liveTracking = liveTracking;
            return this;
        }

        public GoogleVehicleOverlay build(Context context) {
            // The icon is made from the values set so far, so the state and liveTracking setters
            // must come before build.
            overlay.icon = overlay.createIcon(context);
            return overlay;
        }
    }
}
