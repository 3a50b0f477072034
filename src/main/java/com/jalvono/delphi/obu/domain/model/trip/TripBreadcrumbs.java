package com.jalvono.delphi.obu.domain.model.trip;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The points a vehicle was observed at during one trip, oldest first: each a position in degrees
 * and the time of the observation in milliseconds since the epoch.
 */
public class TripBreadcrumbs implements Resource {

    public List<Breadcrumb> list = new ArrayList<Breadcrumb>();

    public TripBreadcrumbs() {
    }

    /**
     * One observed point of a trip.
     */
    public static class Breadcrumb {
        public double latitude;
        public double longitude;
        public long dateObserved;

        public Breadcrumb() {
        }
    }
}
