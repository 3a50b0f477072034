/*
 * Refreshes the paired devices of one OBU. The request's JSON gives the user and OBU ids, and both
 * must be present or 400 is returned. The cloud list is fetched with them, and on success with a
 * body its device list replaces the stored devices of that OBU. The callback's Bundle, built from
 * status, message and result extras, is returned.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.BluetoothPairedDeviceDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.PairedDevicesGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 7: fetches the mobile devices paired with a user's OBU and,
 * on success, stores them in place of the OBU's stored devices.
 */
public class PairedDevicesProcessor implements Processor {

    private final PairedDevicesGetRestMethodFactory restMethodFactory;
    private final BluetoothPairedDeviceDbWriter dbWriter;
    private final Gson gson = new Gson();

    @Inject
    public PairedDevicesProcessor(PairedDevicesGetRestMethodFactory restMethodFactory, BluetoothPairedDeviceDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // Only userId and obuId of the parsed object are read; any device list in the request is
        // ignored.
        PairedDevices request = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.pairedDevices"), PairedDevices.class);
        if (request == null || request.userId == null || request.obuId == null) {
            return callback.send(400, null, null);
        }

        RestMethodResult<PairedDevices> result = restMethodFactory.create(request.userId, request.obuId).execute();
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            // Stored under the OBU id from the request, not from the response body.
            dbWriter.saveAll(request.obuId, result.getResource().pairedDevices);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
