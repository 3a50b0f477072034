/*
 * Reads the user, vehicle and OBU ids from the request bundle as longs and executes one REST call
 * built by the factory from them. Only a successful result that has a body is passed to the
 * database writer, after it is tagged with the vehicle id. A failed call or an empty body writes
 * nothing. The callback always receives the REST call's own status code and message. The extra
 * comes from LocationFailures, which adds an error kind only when the call failed.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.LatestVehicleLocationDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.LatestVehicleLocationGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 46: fetches the latest location the OBU of a vehicle reported
 * and stores it as the vehicle's location, unless a newer one is already stored.
 */
public class GetLatestVehicleLocationProcessor implements Processor {

    private final LatestVehicleLocationGetRestMethodFactory latestVehicleLocationGetRestMethodFactory;
    private final LatestVehicleLocationDbWriter latestVehicleLocationDbWriter;

    @Inject
    public GetLatestVehicleLocationProcessor(LatestVehicleLocationGetRestMethodFactory latestVehicleLocationGetRestMethodFactory,
                                             LatestVehicleLocationDbWriter latestVehicleLocationDbWriter) {
        this.latestVehicleLocationGetRestMethodFactory = latestVehicleLocationGetRestMethodFactory;
        this.latestVehicleLocationDbWriter = latestVehicleLocationDbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // Bundle.getLong gives 0 for a missing key, so an absent id reaches the factory as 0
        // rather than failing here.
        long userId = requestData.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = requestData.getLong("com.jalvono.delphi.obu.extra.vehicleId");
        long obuId = requestData.getLong("com.jalvono.delphi.obu.extra.obuId");

        RestMethodResult<VehicleLocation> result = latestVehicleLocationGetRestMethodFactory
                .create(userId, vehicleId, obuId).execute();

        // Both checks are needed: a successful answer may still carry no body, and saving then
        // would pass null to the writer.
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            VehicleLocation location = result.getResource();
            // The location is stored under the vehicle asked for.
            location.vehicleId = (int) vehicleId;
            // The writer keeps whichever location is newer, so an older answer does not replace a
            // fresher stored position.
            latestVehicleLocationDbWriter.save(location);
        }
        // This runs whether or not anything was saved, so the caller learns of the failure only
        // through the status and the error extra.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), LocationFailures.buildExtra(result));
    }
}
