package com.jalvono.delphi.obu.domain.interactor.trip;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.trip.RecentTripsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.status.ServerErrorExtras;
import com.jalvono.delphi.obu.domain.model.trip.RecentTrips;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 44: fetches a vehicle's latest trips (at most the count
 * asked for) and stores them. Unless the request merges them into the stored trips
 * (mergeFrame), they replace the vehicle's stored trips. The result says in "newTripsAdded"
 * whether a trip new to the store was saved.
 */
public class RecentTripsProcessor implements Processor {

    public static final String NEW_TRIPS_ADDED = "newTripsAdded";

    private final RecentTripsGetRestMethodFactory recentTripsGetRestMethodFactory;
    private final RecentTripsDBWriter recentTripsDBWriter;

    @Inject
    public RecentTripsProcessor(RecentTripsGetRestMethodFactory recentTripsGetRestMethodFactory,
                                RecentTripsDBWriter recentTripsDBWriter) {
        this.recentTripsGetRestMethodFactory = recentTripsGetRestMethodFactory;
        this.recentTripsDBWriter = recentTripsDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        boolean mergeFrame = requestData.getBoolean("com.jalvono.delphi.obu.extra.mergeFrame");
        // The latest trips are those before no given time.
        return fetchAndStore(recentTripsGetRestMethodFactory, recentTripsDBWriter, requestData, 0, !mergeFrame, callback);
    }

    /**
     * Fetches the trips before the given time (0: the latest) and stores them, replacing the
     * vehicle's stored trips when asked to.
     */
    static Bundle fetchAndStore(RecentTripsGetRestMethodFactory factory, RecentTripsDBWriter writer, Bundle requestData,
                                long before, boolean replaceStoredTrips, RequestProcessorCallback callback) {
        long userId = requestData.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = requestData.getLong("com.jalvono.delphi.obu.extra.vehicleId");
        int tripCount = requestData.getInt("com.jalvono.delphi.obu.extra.tripCount");

        RestMethodResult<RecentTrips> result = factory.create(String.valueOf(userId), String.valueOf(vehicleId), before,
                tripCount).execute();
        Bundle extra = ServerErrorExtras.of(result);
        if (result.getStatusCode() == 200 && result.getResource() != null) {
            boolean newTripsAdded = writer.save(String.valueOf(vehicleId), result.getResource().list, replaceStoredTrips);
            extra.putBoolean(NEW_TRIPS_ADDED, newTripsAdded);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), extra);
    }
}
