/*
 * Assisted-injection factory: the three String ids are bound by @Assisted key rather than
 * position, and the command is passed to the constructor as given.
 */
package com.jalvono.delphi.obu.data.rest.keyfob;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

/**
 * Creates KeyfobCommandRestMethod instances (assisted injection).
 */
public interface KeyfobCommandRestMethodFactory {
    KeyfobCommandRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId, @Assisted("obuId") String obuId, @Assisted("command") KeylessRideCommand command);
}
