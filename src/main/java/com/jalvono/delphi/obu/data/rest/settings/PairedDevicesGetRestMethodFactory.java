/*
 * Guice assisted-inject factory; the distinct names "userId" and "obuId" let Guice tell its two
 * String arguments apart.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates PairedDevicesGetRestMethod instances (assisted injection).
 */
public interface PairedDevicesGetRestMethodFactory {
    PairedDevicesGetRestMethod create(@Assisted("userId") String userId, @Assisted("obuId") String obuId);
}
