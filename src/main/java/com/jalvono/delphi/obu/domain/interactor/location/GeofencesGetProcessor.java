/*
 * The caller's user and vehicle ids go into one cloud fetch of the vehicle's whole geofence list,
 * and only a successful answer writes to the database, so a failed fetch keeps the list stored
 * before.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofencesDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofencesGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.Geofences;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 13: fetches every geofence of a vehicle from the cloud and,
 * on success, replaces the vehicle's stored geofences with them. Also run nested by
 * VehicleInfoGetProcessor.
 */
public class GeofencesGetProcessor implements Processor {

    private final GeofencesGetRestMethodFactory geofencesGetRestMethodFactory;
    private final GeofencesDbWriter geofencesDbWriter;

    @Inject
    public GeofencesGetProcessor(GeofencesGetRestMethodFactory geofencesGetRestMethodFactory,
                                 GeofencesDbWriter geofencesDbWriter) {
        this.geofencesGetRestMethodFactory = geofencesGetRestMethodFactory;
        this.geofencesDbWriter = geofencesDbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        // No geofence id is read: the call always covers all of the vehicle's geofences.
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");

        RestMethod<Geofences> restMethod = geofencesGetRestMethodFactory.create(userId, vehicleId);
        RestMethodResult<Geofences> result = restMethod.execute();

        if (ProcessorResults.isSuccessful(result)) {
            // Only the vehicle id keys the stored rows; the user id is used for the cloud call
            // alone.
            geofencesDbWriter.save(vehicleId, result.getResource(), true);
        }
        // The status code and message go back whatever the outcome, so a nested caller can see a
        // failure as well.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), LocationFailures.buildExtra(result));
    }
}
