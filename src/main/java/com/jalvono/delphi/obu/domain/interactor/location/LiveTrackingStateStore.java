package com.jalvono.delphi.obu.domain.interactor.location;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.LatestVehicleLocationDbWriter;
import com.jalvono.delphi.obu.data.db.location.LiveTrackingDbWriter;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

/**
 * Stores a live tracking state the cloud answered: its position as the vehicle's location (unless
 * a newer one is stored), and, while tracking runs, the countdown of the vehicle's live tracking
 * row; a state that no longer runs stops the polling of the vehicle.
 */
class LiveTrackingStateStore {

    static final String EXTRA_LIVE_TRACKING_STATE = "com.jalvono.delphi.obu.extra.liveTrackingState";

    private final LiveTrackingDbWriter liveTrackingDbWriter;
    private final LatestVehicleLocationDbWriter latestVehicleLocationDbWriter;
    private final DateProvider dateProvider;

    @Inject
    LiveTrackingStateStore(LiveTrackingDbWriter liveTrackingDbWriter,
                           LatestVehicleLocationDbWriter latestVehicleLocationDbWriter,
                           DateProvider dateProvider) {
        this.liveTrackingDbWriter = liveTrackingDbWriter;
        this.latestVehicleLocationDbWriter = latestVehicleLocationDbWriter;
        this.dateProvider = dateProvider;
    }

    /**
     * True while the cloud tracks the vehicle: enabled with time left.
     */
    static boolean isRunning(LiveTrackingState state) {
        return state.enabled && state.remainingSeconds > 0;
    }

    void save(String vehicleId, LiveTrackingState state) {
        if (state.hasLocation()) {
            latestVehicleLocationDbWriter.save(toVehicleLocation(vehicleId, state));
        }
        if (isRunning(state)) {
            // The start time is taken back from the time left, so the countdown shown ends when
            // the cloud ends the tracking: 900 s asked with 600 s left started 300 s ago.
            long startTime = now() - (state.durationSeconds - state.remainingSeconds) * 1000L;
            liveTrackingDbWriter.updateCountdown(vehicleId, state.durationSeconds, startTime);
        } else {
            liveTrackingDbWriter.stop(vehicleId);
        }
    }

    long now() {
        return dateProvider.get().getTime();
    }

    private static VehicleLocation toVehicleLocation(String vehicleId, LiveTrackingState state) {
        VehicleLocation location = new VehicleLocation();
        location.vehicleId = Integer.parseInt(vehicleId);
        location.latitude = state.latitude;
        location.longitude = state.longitude;
        location.speed = state.speed;
        location.heading = state.heading;
        location.dateObserved = new Date(state.locationTimestamp);
        return location;
    }
}
