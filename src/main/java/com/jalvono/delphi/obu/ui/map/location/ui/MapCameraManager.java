package com.jalvono.delphi.obu.ui.map.location.ui;

import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides where the location map's camera goes as vehicles update: the first update (or the next
 * one after setZoomNecessary) shows all vehicles, or closes in on the current vehicle in follow
 * mode; later updates keep the camera, except that follow mode keeps the current vehicle in the
 * centre. Live tracking turns follow mode on; panning the map turns it off.
 */
public class MapCameraManager {

    private CameraUpdaterView view;
    private boolean followVehicleMode;
    private boolean zoomNecessary = true;
    private List<VehicleOverlay> vehicleOverlays = new ArrayList<VehicleOverlay>();
    private VehicleOverlay currentVehicleOverlay;

    public void attach(CameraUpdaterView view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    public void setFollowVehicleMode(boolean followVehicleMode) {
        this.followVehicleMode = followVehicleMode;
    }

    public void setZoomNecessary() {
        zoomNecessary = true;
    }

    public void liveTrackingStarted() {
        followVehicleMode = true;
        goToCurrentVehicle();
    }

    /**
     * @param currentVehicleOverlay the current vehicle, or null when it is not on the map
     */
    public void updateCamera(List<VehicleOverlay> vehicleOverlays, VehicleOverlay currentVehicleOverlay) {
        this.vehicleOverlays = vehicleOverlays;
        this.currentVehicleOverlay = currentVehicleOverlay;
        if (!isMapAvailable() || vehicleOverlays.isEmpty()) {
            return;
        }
        if (zoomNecessary) {
            zoomNecessary = false;
            if (followVehicleMode && currentVehicleOverlay != null) {
                view.moveCameraToOverlay(currentVehicleOverlay);
            } else {
                view.animateCameraToVehicles();
            }
        } else if (followVehicleMode && currentVehicleOverlay != null) {
            view.centreCameraOnOverlay(currentVehicleOverlay);
        }
    }

    public void goToCurrentVehicle() {
        if (isMapAvailable() && currentVehicleOverlay != null) {
            view.animateCameraToOverlay(currentVehicleOverlay);
        }
    }

    public void goToAllVehicles() {
        if (isMapAvailable() && !vehicleOverlays.isEmpty()) {
            view.animateCameraToVehicles();
        }
    }

    private boolean isMapAvailable() {
        return view != null && view.isMapLibraryAvailable();
    }
}
