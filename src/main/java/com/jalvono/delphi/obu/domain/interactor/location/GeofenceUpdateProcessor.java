package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceUpdateRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 15: replaces one geofence of a vehicle at the cloud (an edit,
 * or enabling/disabling it) and, on success, stores the cloud's copy.
 * The screens send the id beside the geofence (whose own id is 0 or -1), so the id extra wins.
 */
public class GeofenceUpdateProcessor implements Processor {

    private final GeofenceUpdateRestMethodFactory geofenceUpdateRestMethodFactory;
    private final GeofenceDbWriter geofenceDbWriter;

    @Inject
    public GeofenceUpdateProcessor(GeofenceUpdateRestMethodFactory geofenceUpdateRestMethodFactory,
                                   GeofenceDbWriter geofenceDbWriter) {
        this.geofenceUpdateRestMethodFactory = geofenceUpdateRestMethodFactory;
        this.geofenceDbWriter = geofenceDbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        String geofenceId = requestData.getString("com.jalvono.delphi.obu.extra.geofenceId");
        Geofence geofence = requestData.getParcelable("com.jalvono.delphi.obu.extra.geofence");
        geofence.geofenceId = Integer.parseInt(geofenceId);

        RestMethod<Geofence> restMethod = geofenceUpdateRestMethodFactory.create(userId, vehicleId, geofenceId, geofence);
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
