package com.jalvono.delphi.obu.domain.model.alert;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of vehicle alerts, as the cloud returns them for one vehicle.
 */
public class VehicleAlerts implements Resource {

    public List<VehicleAlert> list = new ArrayList<VehicleAlert>();

    public VehicleAlerts() {
    }

    public VehicleAlerts(List<VehicleAlert> list) {
        this.list = list;
    }
}
