package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * One trip of a vehicle (an ignition cycle), as the cloud sends it and the database keeps it:
 * start and end times in milliseconds since the epoch, the distance driven in kilometres, and
 * the start and end points with their addresses (null or empty until geocoded).
 */
public class RecentTrip implements Resource {

    public int ignitionCycleId;
    public int vehicleId;
    public long startTime;
    public long endTime;
    public double distanceKm;
    public TripPoint startLocation;
    public TripPoint endLocation;

    public RecentTrip() {
    }

    /**
     * A trip's start or end point.
     */
    public static class TripPoint {
        public double latitude;
        public double longitude;
        public String addressNumberStreet;
        public String addressCityState;

        public TripPoint() {
        }

        public TripPoint(double latitude, double longitude, String addressNumberStreet, String addressCityState) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.addressNumberStreet = addressNumberStreet;
            this.addressCityState = addressCityState;
        }
    }

    @Override
    public String toString() {
        return "RecentTrip | ignitionCycleId: " + ignitionCycleId + " | vehicleId: " + vehicleId + " | startTime: "
                + startTime + " | endTime: " + endTime + " | distanceKm: " + distanceKm;
    }
}
