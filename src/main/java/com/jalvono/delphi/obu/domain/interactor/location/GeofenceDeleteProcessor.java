/*
 * The caller's user, vehicle and geofence ids go into one cloud delete call, and only a successful
 * answer removes the stored geofence, so a failed delete leaves the local copy as it was.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceDeleteRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 17: deletes one geofence of a vehicle at the cloud and, on
 * success, removes the stored copy.
 */
public class GeofenceDeleteProcessor implements Processor {

    private final GeofenceDeleteRestMethodFactory geofenceDeleteRestMethodFactory;
    private final GeofenceDbWriter geofenceDbWriter;

    @Inject
    public GeofenceDeleteProcessor(GeofenceDeleteRestMethodFactory geofenceDeleteRestMethodFactory,
                                   GeofenceDbWriter geofenceDbWriter) {
        this.geofenceDeleteRestMethodFactory = geofenceDeleteRestMethodFactory;
        this.geofenceDbWriter = geofenceDbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        // The id stays a string and is passed unchanged to both the cloud call and the stored-row
        // delete, so both address the same geofence.
        String geofenceId = requestData.getString("com.jalvono.delphi.obu.extra.geofenceId");

        RestMethod<EmptyResource> restMethod = geofenceDeleteRestMethodFactory.create(userId, vehicleId, geofenceId);
        RestMethodResult<EmptyResource> result = restMethod.execute();

        // On failure the stored row stays in place, so lists read from the database keep showing
        // the geofence.
        if (ProcessorResults.isSuccessful(result)) {
            geofenceDbWriter.delete(vehicleId, geofenceId);
        }
        // The status code and message go back whatever the outcome; the extra comes from
        // LocationFailures, as in the other geofence processors here.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), LocationFailures.buildExtra(result));
    }
}
