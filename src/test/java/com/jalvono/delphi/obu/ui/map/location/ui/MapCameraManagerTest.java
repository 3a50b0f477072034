/*
 * Drives MapCameraManager through sequences of updateCamera calls and compares the camera moves it
 * asks of an attached fake view, which records each one in order as a short label. JUnit builds a
 * new test instance for each test method, so each test gets a fresh manager, move list and pair of
 * vehicles. The initializer block attaches the fake before any test method runs. The expected
 * lists show that an update with no vehicles moves nothing and that the first update with vehicles
 * frames them all. Later updates move nothing until setZoomNecessary, and live tracking animates
 * to the current vehicle.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Where MapCameraManager sends the camera: all vehicles first, then stays put; follow mode (live
 * tracking) keeps the current vehicle centred until the user pans.
 */
public class MapCameraManagerTest {

    /**
     * Each recorded call appends one label, so assertEquals checks both which moves happened and
     * the order they happened in.
     */
    private final List<String> moves = new ArrayList<String>();
    private final VehicleOverlay current = vehicle("current");
    /**
     * Two overlays, the first being the one passed as current; the helper puts both at the same
     * coordinates.
     */
    private final List<VehicleOverlay> vehicles = Arrays.asList(current, vehicle("other"));
    private final MapCameraManager camera = new MapCameraManager();

    private static VehicleOverlay vehicle(String id) {
        // The id doubles as the overlay's name, and every overlay sits at latitude 1, longitude 2.
        return new VehicleOverlay(id, VehicleOverlay.VehicleSelectionState.NON_SELECTED, id, "", new LatLon(1, 2), "", 0, 0, false);
    }

    {
        // The fake reports the map library as available and only records calls; the coordinate and
        // plain move labels never appear in the expected lists.
        camera.attach(new CameraUpdaterView() {
            public boolean isMapLibraryAvailable() {
                return true;
            }

            public void moveCameraToCoordinates(LatLon latLon) {
                moves.add("coordinates");
            }

            public void animateCameraToVehicles() {
                moves.add("vehicles");
            }

            public void moveCameraToOverlay(VehicleOverlay overlay) {
                moves.add("move " + overlay.getVehicleId());
            }

            public void animateCameraToOverlay(VehicleOverlay overlay) {
                moves.add("animate " + overlay.getVehicleId());
            }

            public void centreCameraOnOverlay(VehicleOverlay overlay) {
                moves.add("centre " + overlay.getVehicleId());
            }
        });
    }

    @Test
    public void theFirstUpdateShowsAllVehiclesAndLaterOnesKeepTheCamera() {
        camera.updateCamera(new ArrayList<VehicleOverlay>(), null);
        camera.updateCamera(vehicles, current);
        camera.updateCamera(vehicles, current);
        camera.setZoomNecessary();
        camera.updateCamera(vehicles, current);

        assertEquals(Arrays.asList("vehicles", "vehicles"), moves);
    }

    @Test
    public void liveTrackingFollowsTheCurrentVehicleUntilTheMapIsPanned() {
        camera.updateCamera(vehicles, current);
        camera.liveTrackingStarted();
        camera.updateCamera(vehicles, current);
        camera.setFollowVehicleMode(false);
        camera.updateCamera(vehicles, current);

        assertEquals(Arrays.asList("vehicles", "animate current", "centre current"), moves);
    }
}
