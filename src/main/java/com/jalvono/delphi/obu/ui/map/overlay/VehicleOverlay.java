/*
 * Holds a vehicle's map state apart from any map library, while subclasses such as
 * GoogleVehicleOverlay draw it. The protected fields let their builders fill the state in
 * directly. Selection and highlighting are separate enums, and IconTypeMap turns any pair of them
 * into the theme attribute of the marker drawable through their ordinals.
 */
package com.jalvono.delphi.obu.ui.map.overlay;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

/**
 * A vehicle as the location screen shows it on the map, whatever the map library: where it is,
 * what the panel says about it, and whether it is the current vehicle (selected) and the one the
 * user tapped (highlighted).
 */
public class VehicleOverlay {

    public enum VehicleSelectionState {
        NON_SELECTED,
        SELECTED
    }

    public enum VehicleHighlightingState {
        NON_HIGHLIGHTED,
        HIGHLIGHTED
    }

    /** The theme attribute naming the marker drawable of each state. */
    public static final IconTypeMap iconTypeMap = new IconTypeMap();

    protected String vehicleId;
    /**
     * Both states start at their NON_ value, so an overlay built without them gets
     * obu__vehicleMarker.
     */
    protected VehicleSelectionState selectionState = VehicleSelectionState.NON_SELECTED;
    protected VehicleHighlightingState highlightingState = VehicleHighlightingState.NON_HIGHLIGHTED;
    protected String name;
    protected String description;
    protected LatLon location;
    protected String address;
    protected float heading;
    protected int speed;
    protected int precisionRadius;
    protected boolean liveTracking;

    protected VehicleOverlay() {
    }

    /**
     * This constructor leaves highlightingState at NON_HIGHLIGHTED and precisionRadius at 0, and
     * GoogleVehicleOverlay.add reads a radius of 0 as no precision circle.
     */
    public VehicleOverlay(String vehicleId, VehicleSelectionState selectionState, String name, String description,
                          LatLon location, String address, float heading, int speed, boolean liveTracking) {
        this.vehicleId = vehicleId;
        this.selectionState = selectionState;
        this.name = name;
        this.description = description;
        this.location = location;
        this.address = address;
        this.heading = heading;
        this.speed = speed;
        this.liveTracking = liveTracking;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public VehicleSelectionState getVehicleSelectionState() {
        return selectionState;
    }

    public VehicleHighlightingState getVehicleHighlightingState() {
        return highlightingState;
    }

    /**
     * This only stores the state; redrawing the icon is left to subclasses, as
     * GoogleVehicleOverlay's overload that takes a Context does.
     */
    public void setVehicleHighlightingState(VehicleHighlightingState highlightingState) {
        this.highlightingState = highlightingState;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public LatLon getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public float getHeading() {
        return heading;
    }

    public int getSpeed() {
        return speed;
    }

    public int getPrecisionRadius() {
        return precisionRadius;
    }

    public boolean isLiveTracking() {
        return liveTracking;
    }

    /**
     * Theme attributes by selection and highlighting state.
     */
    public static final class IconTypeMap {
        /**
         * Rows follow the order of VehicleSelectionState and columns the order of
         * VehicleHighlightingState, so reordering or adding enum constants needs this table
         * changed to match.
         */
        private static final int[][] ATTRIBUTES = {
                {R.attr.obu__vehicleMarker, R.attr.obu__vehicleMarkerHighlighted},
                {R.attr.obu__currentVehicleMarker, R.attr.obu__currentVehicleMarkerHighlighted}};

        public Integer get(VehicleSelectionState selectionState, VehicleHighlightingState highlightingState) {
            // For example, SELECTED (ordinal 1) with NON_HIGHLIGHTED (ordinal 0) picks
            // obu__currentVehicleMarker.
            return ATTRIBUTES[selectionState.ordinal()][highlightingState.ordinal()];
        }
    }
}
