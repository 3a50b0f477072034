package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest locations of the user's vehicles, one per vehicle that has one.
 */
public class VehicleLocations implements Resource {

    public List<VehicleLocation> list = new ArrayList<VehicleLocation>();

    public VehicleLocations() {
    }

    public VehicleLocations(List<VehicleLocation> list) {
        this.list = list;
    }
}
