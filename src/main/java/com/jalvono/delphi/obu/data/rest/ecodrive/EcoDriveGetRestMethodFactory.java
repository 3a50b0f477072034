/*
 * Assisted-injection factory: userId and vehicleId are both Strings, so Guice matches each to the
 * constructor parameter with the same @Assisted key, not by position.
 */
package com.jalvono.delphi.obu.data.rest.ecodrive;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates EcoDriveGetRestMethod instances (assisted injection).
 */
public interface EcoDriveGetRestMethodFactory {
    EcoDriveGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId);
}
