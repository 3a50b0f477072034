/*
 * Assisted-injection factory: the three String ids reach the constructor by @Assisted key rather
 * than by position.
 */
package com.jalvono.delphi.obu.data.rest.keyfob;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates KeyfobSupportedCommandsGetRestMethod instances (assisted injection).
 */
public interface KeyfobSupportedCommandsGetRestMethodFactory {
    KeyfobSupportedCommandsGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId, @Assisted("obuId") String obuId);
}
