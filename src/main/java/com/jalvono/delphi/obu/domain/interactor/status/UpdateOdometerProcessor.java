/*
 * Reads the user, vehicle and odometer values from the request bundle, builds one REST call
 * through the factory and runs it synchronously. It writes the returned engine status only on a
 * 200 with a body. It then reports the status code, message and server-error extras through the
 * callback, and the callback's bundle becomes the processor's result.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.UpdateOdometerDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.UpdateOdometerRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 38: sends the odometer reading the user entered for a
 * vehicle to the cloud and stores the engine status the cloud answers with.
 */
public class UpdateOdometerProcessor implements Processor {

    private final UpdateOdometerRestMethodFactory updateOdometerRestMethodFactory;
    private final UpdateOdometerDBWriter updateOdometerDBWriter;

    @Inject
    public UpdateOdometerProcessor(UpdateOdometerRestMethodFactory updateOdometerRestMethodFactory,
                                   UpdateOdometerDBWriter updateOdometerDBWriter) {
        this.updateOdometerRestMethodFactory = updateOdometerRestMethodFactory;
        this.updateOdometerDBWriter = updateOdometerDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        // getDouble returns 0.0 when the key is absent, so a missing reading is sent as zero miles
        // instead of failing.
        double odometerMiles = requestData.getDouble("com.jalvono.delphi.obu.extra.odometerMiles");

        RestMethodResult<VehicleEngineStatus> result = updateOdometerRestMethodFactory
                .create(userId, vehicleId, odometerMiles).execute();
        // A 200 without a body, or any other status, leaves the stored engine status untouched;
        // the callback still reports the outcome.
        if (result.getStatusCode() == 200 && result.getResource() != null) {
            updateOdometerDBWriter.save(vehicleId, result.getResource());
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ServerErrorExtras.of(result));
    }
}
