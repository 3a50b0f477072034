/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): which controls and gestures the map offers.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControls = true;
    boolean myLocationButton = true;
    boolean rotateGestures = true;
    boolean compass = true;
    boolean tiltGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
