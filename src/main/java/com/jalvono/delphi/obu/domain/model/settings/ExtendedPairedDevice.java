package com.jalvono.delphi.obu.domain.model.settings;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * A mobile device paired over Bluetooth with a user's OBU, with its authorization for keyfob
 * commands: the device's friendly name and Base64 Bluetooth address, whether it is authorized,
 * and, once it is, the shared cipher key (Base64) and the starting command count.
 */
public class ExtendedPairedDevice implements Resource {

    public String userId;

    public String obuId;

    public String friendlyName;

    public String bluetoothDeviceAddressBase64;

    public boolean authorized;

    public int startingCount;

    public String cipher;

    public ExtendedPairedDevice() {
    }

    public ExtendedPairedDevice(String userId, String obuId, String friendlyName, String bluetoothDeviceAddressBase64) {
        this.userId = userId;
        this.obuId = obuId;
        this.friendlyName = friendlyName;
        this.bluetoothDeviceAddressBase64 = bluetoothDeviceAddressBase64;
    }
}
