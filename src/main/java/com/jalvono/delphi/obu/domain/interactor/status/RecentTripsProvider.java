/*
 * Extends a content monitor that watches both the trip and trip-location URIs and calls load with
 * a vehicle id to build each list. load reads that vehicle's trips newest first and indexes them
 * by ignition cycle id. It then fills in their start and end points from the location table and
 * records the earliest start time. Last, it asks the request helper to reverse geocode points with
 * no address lines. A set kept for the provider's lifetime ensures each trip is requested at most
 * once, although every change reloads the list.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripVehicleLocationContent;
import com.jalvono.delphi.obu.data.db.status.RecentTripMapper;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.status.RecentTripGeoPointsParcelable;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

/**
 * Streams the stored trips of the monitored vehicle, newest first, each with its start and end
 * point and their addresses; a new list comes whenever the trips or their locations change.
 * Points not yet looked up (no address at all) are sent for reverse geocoding, once per trip.
 */
public class RecentTripsProvider extends VehicleContentMonitor<RecentTrip> {

    private final DelphiRequestHelper requestHelper;
    /**
     * Gains one key per trip requested and is not cleared anywhere in this class, so a trip whose
     * lookup failed is not requested again by this instance.
     */
    private final Set<String> geocodeRequested = new HashSet<String>();
    /**
     * volatile so a thread reading getEarliestTripTimestamp sees the value written by the latest
     * load.
     */
    private volatile long earliestTripTimestamp;

    @Inject
    public RecentTripsProvider(ContentResolver resolver, @MainHandler Handler handler, DelphiRequestHelper requestHelper) {
        super(resolver, handler, RecentTripContent.CONTENT_URI, RecentTripVehicleLocationContent.CONTENT_URI);
        this.requestHelper = requestHelper;
    }

    public Observable<List<RecentTrip>> getRecentTripUpdates() {
        return getUpdates();
    }

    /**
     * The start time of the oldest trip in the latest list (epoch milliseconds); 0 before a list
     * has loaded or when it is empty.
     */
    public long getEarliestTripTimestamp() {
        return earliestTripTimestamp;
    }

    @Override
    protected List<RecentTrip> load(String vehicleId) {
        List<RecentTrip> trips;
        Cursor cursor = resolver.query(RecentTripContent.CONTENT_URI, RecentTripContent.CONTENT_PROJECTION,
                "vehicleId = ?", new String[] { vehicleId }, "startTime DESC");
        // The cursor is closed in finally so it is released even if mapping throws.
        try {
            trips = RecentTripMapper.getRecentTrips(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Trips are keyed by the string form of their ignition cycle id, which matches the string
        // read from the location cursor's ignitionCycleId column.
        Map<String, RecentTrip> tripsById = new HashMap<String, RecentTrip>();
        long earliest = 0;
        for (RecentTrip trip : trips) {
            tripsById.put(String.valueOf(trip.ignitionCycleId), trip);
            // 0 means "unset": the first trip seeds the value and later ones keep the minimum, so
            // start times 500, 300 and 400 give 300.
            earliest = earliest == 0 ? trip.startTime : Math.min(earliest, trip.startTime);
        }
        earliestTripTimestamp = earliest;
        readTripPoints(vehicleId, tripsById);
        requestMissingAddresses(vehicleId, trips);
        return trips;
    }

    private void readTripPoints(String vehicleId, Map<String, RecentTrip> tripsById) {
        Cursor cursor = resolver.query(RecentTripVehicleLocationContent.CONTENT_URI,
                RecentTripVehicleLocationContent.CONTENT_PROJECTION, "vehicleId = ?", new String[] { vehicleId }, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Location rows whose trip is not in this list are skipped.
                RecentTrip trip = tripsById.get(cursor.getString(cursor.getColumnIndex("ignitionCycleId")));
                if (trip == null) {
                    continue;
                }
                RecentTrip.TripPoint point = new RecentTrip.TripPoint(
                        cursor.getDouble(cursor.getColumnIndex("latitude")),
                        cursor.getDouble(cursor.getColumnIndex("longitude")),
                        cursor.getString(cursor.getColumnIndex("addressNumberStreet")),
                        cursor.getString(cursor.getColumnIndex("addressCityState")));
                String locationType = cursor.getString(cursor.getColumnIndex("locationType"));
                // Type matching ignores case. A row of any other type is ignored, and a later row
                // of the same type overwrites an earlier one.
                if (RecentTripVehicleLocationContent.LOCATION_TYPE_START.equalsIgnoreCase(locationType)) {
                    trip.startLocation = point;
                } else if (RecentTripVehicleLocationContent.LOCATION_TYPE_END.equalsIgnoreCase(locationType)) {
                    trip.endLocation = point;
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void requestMissingAddresses(String vehicleId, List<RecentTrip> trips) {
        for (RecentTrip trip : trips) {
            LatLon start = needsAddress(trip.startLocation);
            LatLon end = needsAddress(trip.endLocation);
            // Set.add returns false for a key already present, so the request goes out only the
            // first time a trip is seen with a missing point. The key joins the vehicle and
            // ignition cycle ids, so vehicle 7 and cycle 1234 give "7/1234".
            if ((start != null || end != null) && geocodeRequested.add(vehicleId + "/" + trip.ignitionCycleId)) {
                requestHelper.performRecentTripsReverseGeocode(new RecentTripGeoPointsParcelable(vehicleId,
                        String.valueOf(trip.ignitionCycleId), start, end));
            }
        }
    }

    /**
     * The point to look up, or null when there is none or it was looked up already (its address
     * lines are set, empty when no place was found).
     */
    private static LatLon needsAddress(RecentTrip.TripPoint point) {
        // A point counts as looked up once either address line is non-null. Only a point with both
        // lines null is sent, and only when its trip key is not yet in the requested set.
        if (point == null || point.addressNumberStreet != null || point.addressCityState != null) {
            return null;
        }
        return new LatLon(point.latitude, point.longitude);
    }
}
