/*
 * Supplies the device's default Bluetooth adapter on each request. This is null on hardware
 * without Bluetooth.
 */
package com.jalvono.delphi.obu.util.roboguice.provider;

import android.bluetooth.BluetoothAdapter;

import com.google.inject.Provider;

public class BluetoothAdapterProvider implements Provider<BluetoothAdapter> {

    @Override
    public BluetoothAdapter get() {
        return BluetoothAdapter.getDefaultAdapter();
    }

}
