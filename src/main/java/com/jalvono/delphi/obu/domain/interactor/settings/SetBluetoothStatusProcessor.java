/*
 * Parses a Bluetooth status from the request JSON and answers 400 when it, its user id or its OBU
 * id is missing. Otherwise it sends the status to the cloud and returns the callback's Bundle
 * built from the call's status, message and result extras.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.SetBluetoothStatusRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 26: switches the Bluetooth radio of a user's OBU on or off
 * through the cloud. Nothing is stored: the OBU's radio state lives on the OBU.
 */
public class SetBluetoothStatusProcessor implements Processor {

    private final SetBluetoothStatusRestMethodFactory restMethodFactory;
    private final Gson gson = new Gson();

    @Inject
    public SetBluetoothStatusProcessor(SetBluetoothStatusRestMethodFactory restMethodFactory) {
        this.restMethodFactory = restMethodFactory;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // Gson gives null when the extra is absent, and the next check turns that into 400.
        BluetoothDeviceStatus status = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.bluetoothDeviceStatus"),
                BluetoothDeviceStatus.class);
        if (status == null || status.userId == null || status.obuId == null) {
            return callback.send(400, null, null);
        }

        RestMethodResult<BluetoothDeviceStatus> result = restMethodFactory.create(status).execute();
        // The returned status reaches the caller only through buildExtra; no database is written
        // on any outcome.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
