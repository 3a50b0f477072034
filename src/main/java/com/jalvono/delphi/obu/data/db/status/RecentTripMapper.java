package com.jalvono.delphi.obu.data.db.status;

import android.content.Context;
import android.database.Cursor;

import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns recent trips, stored (recentTrip rows) or as received, into their display form, with
 * times in the given time format.
 */
public class RecentTripMapper {

    private final String timeFormat;

    public RecentTripMapper(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Formats every row of the cursor, from the first; a null cursor gives an empty list. The
     * list can be added to.
     */
    public List<RecentTripFormatted> getRecentTripsFromCursor(Context context, MeasurementSystemType measurementSystemType,
                                                              Cursor cursor) {
        return getRecentTripsFromUnformatted(context, measurementSystemType, getRecentTrips(cursor));
    }

    /**
     * Formats the trips in list order; a null list gives an empty list.
     */
    public List<RecentTripFormatted> getRecentTripsFromUnformatted(Context context,
                                                                   MeasurementSystemType measurementSystemType,
                                                                   List<RecentTrip> recentTrips) {
        List<RecentTripFormatted> formatted = new ArrayList<RecentTripFormatted>();
        if (recentTrips != null) {
            for (RecentTrip trip : recentTrips) {
                formatted.add(new RecentTripFormatted(context, trip, timeFormat, measurementSystemType));
            }
        }
        return formatted;
    }

    /**
     * Reads every recentTrip row of the cursor, from the first; the trips carry no start or end
     * location (those are rows of recentTripVehicleLocation).
     */
    public static List<RecentTrip> getRecentTrips(Cursor cursor) {
        List<RecentTrip> trips = new ArrayList<RecentTrip>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                RecentTrip trip = new RecentTrip();
                trip.vehicleId = cursor.getInt(cursor.getColumnIndex("vehicleId"));
                trip.ignitionCycleId = cursor.getInt(cursor.getColumnIndex("ignitionCycleId"));
                trip.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                trip.endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
                trip.distanceKm = cursor.getDouble(cursor.getColumnIndex("distanceKm"));
                trips.add(trip);
            } while (cursor.moveToNext());
        }
        return trips;
    }
}
