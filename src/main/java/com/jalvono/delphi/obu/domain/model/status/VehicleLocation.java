package com.jalvono.delphi.obu.domain.model.status;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.Date;

/**
 * Where a vehicle was last observed: position in degrees, heading in degrees, speed, and the
 * time of the observation (JSON key "timestamp"). It is read from JSON with the Gson of
 * VehicleLocationGsonBuilder (dates as epoch milliseconds).
 */
public class VehicleLocation implements Resource {

    @SerializedName("vehicleID")
    public int vehicleId;
    public double latitude;
    public double longitude;
    public double heading;
    public double speed;
    @SerializedName("timestamp")
    public Date dateObserved;

    public VehicleLocation() {
    }

    @Override
    public String toString() {
        return "VehicleLocation | vehicleId: " + vehicleId + " | latitude: " + latitude + " | longitude: " + longitude
                + " | heading: " + heading + " | speed: " + speed + " | dateObserved: " + dateObserved;
    }
}
