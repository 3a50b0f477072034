package com.jalvono.delphi.obu.ui.map.location.ui;

import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

/**
 * The camera moves of a location map that MapCameraManager asks for.
 */
public interface CameraUpdaterView {

    boolean isMapLibraryAvailable();

    /** Moves to the point at its zoom level. */
    void moveCameraToCoordinates(LatLon latLon);

    /** Shows every vehicle on the map. */
    void animateCameraToVehicles();

    /** Moves close in on the vehicle. */
    void moveCameraToOverlay(VehicleOverlay vehicleOverlay);

    void animateCameraToOverlay(VehicleOverlay vehicleOverlay);

    /** Centres on the vehicle, keeping the zoom. */
    void centreCameraOnOverlay(VehicleOverlay vehicleOverlay);
}
