/*
 * Guice assisted-inject factory; create forwards the user id, vehicle id and identification,
 * matched by the names "userId", "vehicleId" and "vehicleIdentification", to a new
 * VehicleIdentificationSetRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;

/**
 * Creates VehicleIdentificationSetRestMethod instances (assisted injection).
 */
public interface VehicleIdentificationSetRestMethodFactory {
    VehicleIdentificationSetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId, @Assisted("vehicleIdentification") VehicleIdentification vehicleIdentification);
}
