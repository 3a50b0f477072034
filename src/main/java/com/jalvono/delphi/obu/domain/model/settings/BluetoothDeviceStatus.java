package com.jalvono.delphi.obu.domain.model.settings;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * Whether the Bluetooth radio of a user's OBU is switched on.
 */
public class BluetoothDeviceStatus implements Resource {

    public String userId;

    public String obuId;

    public boolean bluetoothEnabled;

    public BluetoothDeviceStatus() {
    }

    public BluetoothDeviceStatus(String userId, String obuId, boolean bluetoothEnabled) {
        this.userId = userId;
        this.obuId = obuId;
        this.bluetoothEnabled = bluetoothEnabled;
    }
}
