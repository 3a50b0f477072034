/*
 * Guice assisted-inject factory whose create builds a PairedDeviceAuthorizationRestMethod for the
 * given ExtendedPairedDevice, passed under the assisted name "device".
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;

/**
 * Creates PairedDeviceAuthorizationRestMethod instances (assisted injection).
 */
public interface PairedDeviceAuthorizationRestMethodFactory {
    PairedDeviceAuthorizationRestMethod create(@Assisted("device") ExtendedPairedDevice device);
}
