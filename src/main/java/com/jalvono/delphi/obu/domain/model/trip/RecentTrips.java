package com.jalvono.delphi.obu.domain.model.trip;

import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a vehicle's trips as the cloud returns it, newest first.
 */
public class RecentTrips implements Resource {

    public List<RecentTrip> list = new ArrayList<RecentTrip>();

    public RecentTrips() {
    }
}
