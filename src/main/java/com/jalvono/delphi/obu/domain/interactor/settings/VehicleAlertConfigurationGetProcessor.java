/*
 * Fetches the alert configurations of one vehicle for the user and vehicle ids in the request. On
 * success with a body it makes sure the list and each configuration's sub-lists exist. It then
 * queues a delete of the vehicle's stored configurations and saves the fetched ones, so the
 * cloud's set replaces the local one. Status, message and result extras go to the callback in
 * every case.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.VehicleAlertConfigurationDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.ArrayList;

/**
 * Request processor for worker type 33: fetches the alert configurations of a user's vehicle
 * and, on success, stores them in place of the vehicle's stored ones (in one batch).
 */
public class VehicleAlertConfigurationGetProcessor implements Processor {

    private final VehicleAlertConfigurationGetRestMethodFactory restMethodFactory;
    private final VehicleAlertConfigurationDBWriter dbWriter;

    @Inject
    public VehicleAlertConfigurationGetProcessor(VehicleAlertConfigurationGetRestMethodFactory restMethodFactory,
                                                 VehicleAlertConfigurationDBWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        // Neither id is checked; the vehicle id also keys the local clear and save.
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");

        RestMethodResult<VehicleAlertConfigurations> result = restMethodFactory.create(userId, vehicleId).execute();
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            VehicleAlertConfigurations configurations = result.getResource();
            // A missing list becomes empty so that complete can iterate it and the clear still
            // runs, leaving an empty set to save.
            if (configurations.vehicleAlertConfigurationList == null) {
                configurations.vehicleAlertConfigurationList = new ArrayList<VehicleAlertConfiguration>();
            }
            // The queued delete is applied in the same batch as the inserts of save.
            dbWriter.clearAllConfigurations(vehicleId);
            // complete fills null settings and notification lists in place and returns the same
            // object.
            dbWriter.save(vehicleId, VehicleAlertConfigurationLists.complete(configurations));
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
