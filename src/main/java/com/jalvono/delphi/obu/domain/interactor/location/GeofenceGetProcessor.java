/*
 * The caller's user, vehicle and geofence ids go into one cloud fetch, and only a successful
 * answer touches the database, so a failed fetch keeps whatever copy was stored before.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 14: fetches one geofence of a vehicle from the cloud and, on
 * success, stores it in place of the stored copy.
 */
public class GeofenceGetProcessor implements Processor {

    private final GeofenceGetRestMethodFactory geofenceGetRestMethodFactory;
    private final GeofenceDbWriter geofenceDbWriter;

    @Inject
    public GeofenceGetProcessor(GeofenceGetRestMethodFactory geofenceGetRestMethodFactory,
                                GeofenceDbWriter geofenceDbWriter) {
        this.geofenceGetRestMethodFactory = geofenceGetRestMethodFactory;
        this.geofenceDbWriter = geofenceDbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        // The id is passed as a string only to the cloud call; the stored row is found from the
        // returned geofence itself.
        String geofenceId = requestData.getString("com.jalvono.delphi.obu.extra.geofenceId");

        RestMethod<Geofence> restMethod = geofenceGetRestMethodFactory.create(userId, vehicleId, geofenceId);
        RestMethodResult<Geofence> result = restMethod.execute();

        if (ProcessorResults.isSuccessful(result)) {
            // No geofence was sent with this request, so the cloud's resource is saved as
            // returned, keyed by the request's vehicle id.
            geofenceDbWriter.save(vehicleId, result.getResource(), true);
        }
        // The caller gets the status code and message either way, with the extra built by
        // LocationFailures.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), LocationFailures.buildExtra(result));
    }
}
