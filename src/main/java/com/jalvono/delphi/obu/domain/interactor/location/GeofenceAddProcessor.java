package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceAddRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 16: creates a geofence for a vehicle at the cloud and, on
 * success, stores the created geofence under the id the cloud gave it.
 */
public class GeofenceAddProcessor implements Processor {

    private final GeofenceAddRestMethodFactory geofenceAddRestMethodFactory;
    private final GeofenceDbWriter geofenceDbWriter;

    @Inject
    public GeofenceAddProcessor(GeofenceAddRestMethodFactory geofenceAddRestMethodFactory,
                                GeofenceDbWriter geofenceDbWriter) {
        this.geofenceAddRestMethodFactory = geofenceAddRestMethodFactory;
        this.geofenceDbWriter = geofenceDbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        Geofence geofence = requestData.getParcelable("com.jalvono.delphi.obu.extra.geofence");

        RestMethod<Geofence> restMethod = geofenceAddRestMethodFactory.create(userId, vehicleId, geofence);
        RestMethodResult<Geofence> result = restMethod.execute();

        if (ProcessorResults.isSuccessful(result)) {
            // The cloud answers with the geofence as it stored it; without a body the sent one is
            // kept.
            Geofence stored = result.getResource() != null ? result.getResource() : geofence;
            geofenceDbWriter.save(vehicleId, stored, true);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), LocationFailures.buildExtra(result));
    }
}
