package com.jalvono.delphi.obu.domain.model.status;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * What identifies a vehicle of the user: its id, make, model, year and VIN, the names the user
 * gave it, and the id of the OBU connected to it (null when none).
 */
public class VehicleIdentification implements Resource {

    @SerializedName("vehicleID")
    public int vehicleId;
    public String year;
    public String make;
    public String model;
    public String vin;
    public String nickname;
    public String description;
    public String friendlyName;
    @SerializedName("connectedDeviceID")
    private Integer connectedDeviceId;

    public VehicleIdentification() {
    }

    public Integer getConnectedDeviceId() {
        return connectedDeviceId;
    }

    public void setConnectedDeviceId(Integer connectedDeviceId) {
        this.connectedDeviceId = connectedDeviceId;
    }
}
