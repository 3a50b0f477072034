package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * A request the cloud passes on to a vehicle's OBU (e.g. "Snapshot" or "ScanDTC"): its id and
 * type, and its state, "PENDING" until the OBU has answered, then "COMPLETE". A request the OBU
 * could not carry out is answered by the cloud with an HTTP error instead.
 */
public class VehicleRequest implements Resource {

    public static final String STATE_PENDING = "PENDING";
    public static final String STATE_COMPLETE = "COMPLETE";

    public long requestId;
    public String requestType;
    public String state;

    public VehicleRequest() {
    }

    public VehicleRequest(String requestType) {
        this.requestType = requestType;
    }

    public boolean isComplete() {
        return STATE_COMPLETE.equalsIgnoreCase(state);
    }
}
