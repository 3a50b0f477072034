package com.jalvono.delphi.obu.domain.model.status;

/**
 * Whether one category of vehicle data (e.g. "LOCATION", "BATTERYVOLTAGE", "FUELLEVEL") may be
 * shown for the vehicle.
 */
public class DataMask {

    public boolean available;
    public String categoryEnum;

    public DataMask() {
    }

    public DataMask(boolean available, String categoryEnum) {
        this.available = available;
        this.categoryEnum = categoryEnum;
    }
}
