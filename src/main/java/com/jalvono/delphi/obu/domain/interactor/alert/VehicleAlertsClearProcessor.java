package com.jalvono.delphi.obu.domain.interactor.alert;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsClearRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.status.ServerErrorExtras;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.List;

/**
 * Request processor for worker type 25: clears the selected alerts of a vehicle (given by their
 * stored row ids) at the cloud, and on success replaces the vehicle's stored alerts with the
 * ones the cloud still holds.
 */
public class VehicleAlertsClearProcessor implements Processor {

    private final VehicleAlertsClearRestMethodFactory vehicleAlertsClearRestMethodFactory;
    private final VehicleAlertsDBWriter vehicleAlertsDBWriter;

    @Inject
    public VehicleAlertsClearProcessor(VehicleAlertsClearRestMethodFactory vehicleAlertsClearRestMethodFactory,
                                       VehicleAlertsDBWriter vehicleAlertsDBWriter) {
        this.vehicleAlertsClearRestMethodFactory = vehicleAlertsClearRestMethodFactory;
        this.vehicleAlertsDBWriter = vehicleAlertsDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        List<String> alertIds = requestData.getStringArrayList("com.jalvono.delphi.obu.extra.alertIds");

        // The stored alerts carry the cloud's key of each alert (rowKey).
        VehicleAlerts alertsToClear = vehicleAlertsDBWriter.getVehicleAlerts(alertIds);
        RestMethodResult<VehicleAlerts> result = vehicleAlertsClearRestMethodFactory
                .create(userId, vehicleId, alertsToClear).execute();
        if (result.getStatusCode() == 200 && result.getResource() != null) {
            vehicleAlertsDBWriter.save(vehicleId, result.getResource().list, true);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ServerErrorExtras.of(result));
    }
}
