package com.jalvono.delphi.obu.ui.map.location.ui;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.DialogMessageInterface;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

import java.util.List;

/**
 * What LocationMarkerPresenter needs of a location map: the vehicles' markers, the sliding panel
 * of the tapped vehicle, the unknown-locations banner, the camera, the menu and navigation.
 */
public interface LocationMarkerView extends DialogMessageInterface {

    /** Replaces the vehicles on the map. */
    void addVehicleOverlaysToMap(List<VehicleOverlay> vehicleOverlays);

    /** Taps the marker of the vehicle, as the user would. */
    void activateSelectedMarker(String vehicleId);

    void changeHighlightingState(VehicleOverlay highlightedVehicleOverlay, VehicleOverlay.VehicleHighlightingState newState);

    void removeHighlightedOverlay(VehicleOverlay highlightedVehicleOverlay);

    void setSlidingPanelText(String name, String description, String address);

    void showSelectedVehiclePanel();

    void showUnselectedVehiclePanel();

    void showLiveTrackingPanel();

    void expandSlidingPanel();

    void closeSlidingPanel();

    void showUnknownLocationBanner(List<Vehicle> vehiclesWithUnknownLocation, int vehiclesCount);

    void hideUnknownLocationBanner();

    /** Hands the vehicles and the current one to the camera. */
    void updateCamera(List<VehicleOverlay> vehicleOverlays, VehicleOverlay selectedVehicleOverlay);

    void moveCameraToCoordinates(LatLon latLon);

    void setFollowVehicleMode(boolean followVehicleMode);

    /** Follows the current vehicle, or shows all vehicles, at once. */
    void setFollowVehicleModeAndUpdate(boolean followVehicleMode);

    void zoomToVehiclesOnNextUpdate();

    void setSnapShotInProgress(boolean isInProgress);

    void invalidateOptionsMenu();

    boolean isMyLocationAvailable();

    /** Directions from the device's location to the point, or a message when it has none. */
    void startNavigateToVehicleActivity(LatLon coordinates);
}
