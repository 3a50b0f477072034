/*
 * Checks the trip time window carried in the request before any network work, then fetches that
 * trip's breadcrumbs for the user with one REST call. On a 200 with a body it stores them keyed by
 * the same window object. The callback's bundle, holding the server error after a non-200, is what
 * process returns.
 */
package com.jalvono.delphi.obu.domain.interactor.trip;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.trip.TripBreadcrumbsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.trip.TripBreadcrumbsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.status.ServerErrorExtras;
import com.jalvono.delphi.obu.domain.model.trip.TripBreadcrumbs;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 45: fetches the breadcrumbs (observed points) of one trip of
 * a vehicle, given by its time window, and stores them for the trip's map.
 */
public class TripBreadcrumbsProcessor implements Processor {

    private final TripBreadcrumbsGetRestMethodFactory tripBreadcrumbsGetRestMethodFactory;
    private final TripBreadcrumbsDBWriter tripBreadcrumbsDBWriter;

    @Inject
    public TripBreadcrumbsProcessor(TripBreadcrumbsGetRestMethodFactory tripBreadcrumbsGetRestMethodFactory,
                                    TripBreadcrumbsDBWriter tripBreadcrumbsDBWriter) {
        this.tripBreadcrumbsGetRestMethodFactory = tripBreadcrumbsGetRestMethodFactory;
        this.tripBreadcrumbsDBWriter = tripBreadcrumbsDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // A missing user id reads as 0 and is sent as "0".
        long userId = requestData.getLong("com.jalvono.delphi.obu.extra.userId");
        TripStartEndTime trip = requestData.getParcelable("com.jalvono.delphi.obu.extra.tripStartEndTime");
        // An absent or invalid window throws IllegalArgumentException, so the cloud is never
        // called and no callback is sent for such a request.
        if (trip == null || !trip.isValid()) {
            throw new IllegalArgumentException("A valid trip time window is required");
        }

        RestMethodResult<TripBreadcrumbs> result = tripBreadcrumbsGetRestMethodFactory
                .create(String.valueOf(userId), trip).execute();
        if (result.getStatusCode() == 200 && result.getResource() != null) {
            // The writer gets the window object taken from the request, so the stored points are
            // tied to the start and end times the caller asked for.
            tripBreadcrumbsDBWriter.save(trip, result.getResource());
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ServerErrorExtras.of(result));
    }
}
