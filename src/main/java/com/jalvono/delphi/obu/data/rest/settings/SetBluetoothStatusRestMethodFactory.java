/*
 * Guice assisted-inject factory: create hands the BluetoothDeviceStatus, named "status", to a new
 * SetBluetoothStatusRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;

/**
 * Creates SetBluetoothStatusRestMethod instances (assisted injection).
 */
public interface SetBluetoothStatusRestMethodFactory {
    SetBluetoothStatusRestMethod create(@Assisted("status") BluetoothDeviceStatus status);
}
