/*
 * Saves a vehicle's recent trips as trip rows plus optional start and end location rows. All of
 * them are queued on the writer's batch and applied together by one applyBatchOperations call.
 * Before queuing anything, save reads the ignition cycle ids already stored for the vehicle. Those
 * ids decide which trips are skipped and whether the call reports new trips.
 */
package com.jalvono.delphi.obu.data.db.trip;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripVehicleLocationContent;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.jalvono.delphi.obu.data.db.DelphiObuContent.AUTHORITY;

/**
 * Stores a vehicle's recent trips with their start and end locations. A trip already stored
 * (same ignition cycle) is not stored twice; deleting a trip deletes its locations.
 */
public class RecentTripsDBWriter extends AbstractDBWriter {

    private static final Uri TRIP_URI = RecentTripContent.CONTENT_URI;
    private static final Uri LOCATION_URI = RecentTripVehicleLocationContent.CONTENT_URI;

    @Inject
    public RecentTripsDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Saves the trips in one batch, in list order. With deleteFirst the vehicle's stored trips
     * are removed first; otherwise trips already stored are skipped. A null list writes nothing.
     *
     * @return true when at least one trip new to the store was saved
     */
    public boolean save(String vehicleId, List<RecentTrip> recentTrips, boolean deleteFirst) {
        if (recentTrips == null) {
            return false;
        }
        // These ids are read before the delete is queued, so even with deleteFirst they hold what
        // was stored before this call, and a re-saved trip still counts as old. savedIds guards
        // against the same ignition cycle appearing twice in the list.
        Set<String> previousIds = readStoredIgnitionCycleIds(vehicleId);
        Set<String> savedIds = new HashSet<String>();
        if (deleteFirst) {
            newDeleteOperation(TRIP_URI, "vehicleId = ?", new String[]{vehicleId});
        }

        boolean newTripsAdded = false;
        for (RecentTrip trip : recentTrips) {
            String ignitionCycleId = String.valueOf(trip.ignitionCycleId);
            // Example: stored {5, 6}, list [6, 7, 7]. Without deleteFirst, 6 is skipped as stored,
            // the first 7 is queued, and the second 7 fails savedIds.add; the result is true. With
            // deleteFirst, 6 is queued again but not counted as new.
            if ((!deleteFirst && previousIds.contains(ignitionCycleId)) || !savedIds.add(ignitionCycleId)) {
                continue;
            }
            // Only a trip whose id was not stored before sets the flag, so re-inserting only the
            // stored trips after a delete returns false.
            newTripsAdded |= !previousIds.contains(ignitionCycleId);
            newInsertOperation(TRIP_URI, getContentValues(vehicleId, trip));
            // Each location row is keyed by the trip's ignition cycle id and stamped with the
            // trip's start or end time.
            if (trip.startLocation != null) {
                newInsertOperation(LOCATION_URI, RecentTripVehicleLocationContent.getContentValues(vehicleId,
                        ignitionCycleId, RecentTripVehicleLocationContent.LOCATION_TYPE_START, trip.startLocation,
                        trip.startTime));
            }
            if (trip.endLocation != null) {
                newInsertOperation(LOCATION_URI, RecentTripVehicleLocationContent.getContentValues(vehicleId,
                        ignitionCycleId, RecentTripVehicleLocationContent.LOCATION_TYPE_END, trip.endLocation,
                        trip.endTime));
            }
        }
        applyBatchOperations(AUTHORITY);
        return newTripsAdded;
    }

    private static ContentValues getContentValues(String vehicleId, RecentTrip trip) {
        ContentValues cv = new ContentValues();
        cv.put("vehicleId", vehicleId);
        // Stored as text, matching the string ids that readStoredIgnitionCycleIds reads back with
        // getString.
        cv.put("ignitionCycleId", String.valueOf(trip.ignitionCycleId));
        cv.put("startTime", trip.startTime);
        cv.put("endTime", trip.endTime);
        cv.put("distanceKm", trip.distanceKm);
        return cv;
    }

    /**
     * A null cursor gives an empty set, so every trip in the list is then treated as new.
     */
    private Set<String> readStoredIgnitionCycleIds(String vehicleId) {
        Set<String> ids = new HashSet<String>();
        Cursor cursor = getContentResolver().query(TRIP_URI, new String[]{"ignitionCycleId"}, "vehicleId = ?",
                new String[]{vehicleId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }
}
