/*
 * Guice assisted-inject factory: create passes the ExtendedPairedDevice, matched by the name
 * "device", to a new PairedDeviceUnpairRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;

/**
 * Creates PairedDeviceUnpairRestMethod instances (assisted injection).
 */
public interface PairedDeviceUnpairRestMethodFactory {
    PairedDeviceUnpairRestMethod create(@Assisted("device") ExtendedPairedDevice device);
}
