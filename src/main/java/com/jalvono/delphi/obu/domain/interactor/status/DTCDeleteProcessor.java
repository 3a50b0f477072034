package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.DTCDBWriter;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.DTCDeleteRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 18: clears the trouble codes of a vehicle at the cloud, in
 * the mode asked for ("deleteDTCDisplay": the codes shown; "deleteDTCVehicle": also in the
 * vehicle, through its OBU), and, once the cloud has cleared them, the vehicle's stored codes.
 */
public class DTCDeleteProcessor implements Processor {

    public static final String DELETE_DTC_DISPLAY = "deleteDTCDisplay";
    public static final String DELETE_DTC_VEHICLE = "deleteDTCVehicle";

    private final DTCDeleteRestMethodFactory dtcDeleteRestMethodFactory;
    private final DTCDBWriter dtcDBWriter;

    @Inject
    public DTCDeleteProcessor(DTCDeleteRestMethodFactory dtcDeleteRestMethodFactory, DTCDBWriter dtcDBWriter) {
        this.dtcDeleteRestMethodFactory = dtcDeleteRestMethodFactory;
        this.dtcDBWriter = dtcDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        long userId = requestData.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = requestData.getLong("com.jalvono.delphi.obu.extra.vehicleId");
        String deleteMode = requestData.getString("com.jalvono.delphi.obu.extra.deleteMode");
        if (!DELETE_DTC_DISPLAY.equals(deleteMode) && !DELETE_DTC_VEHICLE.equals(deleteMode)) {
            throw new IllegalArgumentException("Unknown DTC delete mode: " + deleteMode);
        }

        RestMethodResult<EmptyResource> result = dtcDeleteRestMethodFactory
                .create(String.valueOf(userId), String.valueOf(vehicleId), deleteMode).execute();
        if (result.getStatusCode() == 200) {
            dtcDBWriter.clear(vehicleId);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ServerErrorExtras.of(result));
    }
}
