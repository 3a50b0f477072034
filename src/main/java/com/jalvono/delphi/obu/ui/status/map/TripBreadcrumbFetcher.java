package com.jalvono.delphi.obu.ui.status.map;

import android.database.Cursor;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a trip's breadcrumbs (the points observed during it) and reads stored ones back, for
 * the trip detail maps.
 */
public class TripBreadcrumbFetcher {

    private final DelphiRequestHelper requestHelper;

    @Inject
    public TripBreadcrumbFetcher(DelphiRequestHelper requestHelper) {
        this.requestHelper = requestHelper;
    }

    /** Starts the download; returns its request id. */
    public int downloadTripBreadcrumbs(long userId, TripStartEndTime tripStartEndTime) {
        return requestHelper.getTripBreadcrumbs(userId, tripStartEndTime);
    }

    /** The points of the cursor's rows (TripBreadcrumbLocation), from the row it is on. */
    public List<LatLon> loadBreadcrumbLocations(Cursor cursor) {
        List<LatLon> locations = new ArrayList<LatLon>();
        int latitude = cursor.getColumnIndex("latitude");
        int longitude = cursor.getColumnIndex("longitude");
        do {
            locations.add(new LatLon(cursor.getDouble(latitude), cursor.getDouble(longitude)));
        } while (cursor.moveToNext());
        return locations;
    }
}
