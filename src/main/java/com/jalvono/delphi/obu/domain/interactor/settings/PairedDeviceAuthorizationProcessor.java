/*
 * Authorizes one paired device. It parses the device from JSON and answers 400 when the device,
 * its user id, its OBU id or its Base64 Bluetooth address is missing. Otherwise it sends the
 * device to the cloud. On success with a body it copies the OBU id and address from the request
 * onto the returned device and stores that device. The callback's Bundle, built from status,
 * message and result extras, is returned.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.BluetoothPairedDeviceDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.PairedDeviceAuthorizationRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 8: asks the cloud to authorize a paired mobile device for
 * keyfob commands over Bluetooth and, on success, stores the device with the cipher and starting
 * count the authorization gave it (the keyfob screen needs both to use the Bluetooth link).
 */
public class PairedDeviceAuthorizationProcessor implements Processor {

    private final PairedDeviceAuthorizationRestMethodFactory restMethodFactory;
    private final BluetoothPairedDeviceDbWriter dbWriter;
    private final Gson gson = new Gson();

    @Inject
    public PairedDeviceAuthorizationProcessor(PairedDeviceAuthorizationRestMethodFactory restMethodFactory,
                                              BluetoothPairedDeviceDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        ExtendedPairedDevice device = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.pairedDevice"),
                ExtendedPairedDevice.class);
        // A null device short-circuits before any field is read; each failed check gives 400 with
        // no message or extra and no network call.
        if (device == null || device.userId == null || device.obuId == null || device.bluetoothDeviceAddressBase64 == null) {
            return callback.send(400, null, null);
        }

        RestMethodResult<ExtendedPairedDevice> result = restMethodFactory.create(device).execute();
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            ExtendedPairedDevice authorized = result.getResource();
            // Both fields come from the request, so the stored row is keyed by the OBU and address
            // that were asked for; the other fields stay as the cloud returned them.
            authorized.obuId = device.obuId;
            authorized.bluetoothDeviceAddressBase64 = device.bluetoothDeviceAddressBase64;
            dbWriter.save(authorized);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
