/*
 * Turns the user id from the request into one REST call for the locations of all the user's
 * vehicles. Each returned location is written under the vehicle id it carries. The call's status
 * is then reported through the callback with the server-error extras. Nothing is written unless
 * the call returned 200 with a non-null list.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.VehicleLocationsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocations;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 56: fetches the latest location of each of the user's
 * vehicles and stores each as that vehicle's location.
 */
public class VehicleLocationsProcessor implements Processor {

    private final VehicleLocationsGetRestMethodFactory vehicleLocationsGetRestMethodFactory;
    private final VehicleLocationDBWriter vehicleLocationDBWriter;

    @Inject
    public VehicleLocationsProcessor(VehicleLocationsGetRestMethodFactory vehicleLocationsGetRestMethodFactory,
                                     VehicleLocationDBWriter vehicleLocationDBWriter) {
        this.vehicleLocationsGetRestMethodFactory = vehicleLocationsGetRestMethodFactory;
        this.vehicleLocationDBWriter = vehicleLocationDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // getLong yields 0 when the key is missing, and the id is sent as its decimal string, so
        // 42 becomes "42".
        long userId = requestData.getLong("com.jalvono.delphi.obu.extra.userId");

        RestMethodResult<VehicleLocations> result = vehicleLocationsGetRestMethodFactory.create(String.valueOf(userId)).execute();
        if (result.getStatusCode() == 200 && result.getResource() != null && result.getResource().list != null) {
            for (VehicleLocation location : result.getResource().list) {
                // Null entries are skipped because reading location.vehicleId on one would throw
                // and stop the remaining locations from being stored; the third save argument is
                // false for every location.
                if (location != null) {
                    vehicleLocationDBWriter.save(location.vehicleId, location, false);
                }
            }
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ServerErrorExtras.of(result));
    }
}
