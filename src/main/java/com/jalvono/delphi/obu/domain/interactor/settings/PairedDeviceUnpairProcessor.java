/*
 * Unpairs one device. The device JSON in the request is parsed and checked like an authorization
 * request, and the cloud is asked to unpair it. The stored row keyed by OBU id and Base64
 * Bluetooth address is deleted on success or 404; any other failure keeps the row. Status, message
 * and extras then go to the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.BluetoothPairedDeviceDbWriter;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.PairedDeviceUnpairRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

/**
 * Request processor for worker type 11: unpairs a mobile device from a user's OBU. On success,
 * or when the cloud no longer knows the device (404), its stored row goes, so the keyfob screen
 * stops using the Bluetooth link with it.
 */
public class PairedDeviceUnpairProcessor implements Processor {

    private final PairedDeviceUnpairRestMethodFactory restMethodFactory;
    private final BluetoothPairedDeviceDbWriter dbWriter;
    /**
     * Used only to parse the paired-device extra.
     */
    private final Gson gson = new Gson();

    @Inject
    public PairedDeviceUnpairProcessor(PairedDeviceUnpairRestMethodFactory restMethodFactory,
                                       BluetoothPairedDeviceDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        ExtendedPairedDevice device = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.pairedDevice"),
                ExtendedPairedDevice.class);
        // The user id is required even though the local delete needs only the OBU id and address;
        // the REST call receives the whole device.
        if (device == null || device.userId == null || device.obuId == null || device.bluetoothDeviceAddressBase64 == null) {
            return callback.send(400, null, null);
        }

        RestMethodResult<EmptyResource> result = restMethodFactory.create(device).execute();
        // A 404 counts as done, so a device the cloud no longer has does not linger in the local
        // table.
        if (ProcessorResults.isSuccessful(result) || result.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            dbWriter.delete(device.obuId, device.bluetoothDeviceAddressBase64);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
