/*
 * Runs one alert fetch for a request: it reads the ids from the request bundle, executes a
 * VehicleAlertsGetRestMethod, writes the alerts through VehicleAlertsDBWriter only on success, and
 * reports the status through the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.status.ServerErrorExtras;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 42: fetches the alerts of a vehicle from the cloud and, on
 * success, replaces the vehicle's stored alerts with them.
 */
public class VehicleAlertsGetProcessor implements Processor {

    private final VehicleAlertsGetRestMethodFactory vehicleAlertsGetRestMethodFactory;
    private final VehicleAlertsDBWriter vehicleAlertsDBWriter;

    @Inject
    public VehicleAlertsGetProcessor(VehicleAlertsGetRestMethodFactory vehicleAlertsGetRestMethodFactory,
                                     VehicleAlertsDBWriter vehicleAlertsDBWriter) {
        this.vehicleAlertsGetRestMethodFactory = vehicleAlertsGetRestMethodFactory;
        this.vehicleAlertsDBWriter = vehicleAlertsDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // Ids are read as longs; Bundle.getLong returns 0 for a missing key, so an absent id
        // becomes "0" in the request.
        long userId = requestData.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = requestData.getLong("com.jalvono.delphi.obu.extra.vehicleId");

        RestMethodResult<VehicleAlerts> result = vehicleAlertsGetRestMethodFactory
                .create(String.valueOf(userId), String.valueOf(vehicleId)).execute();
        // Only a status of exactly 200 with a parsed body is saved; other 2xx codes such as 204
        // leave the stored alerts alone.
        if (result.getStatusCode() == 200 && result.getResource() != null) {
            vehicleAlertsDBWriter.save(vehicleId, result.getResource().list, true);
        }
        // The callback is sent on success and failure alike, and the Bundle it returns is what
        // process returns.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ServerErrorExtras.of(result));
    }
}
