/*
 * Guice assisted-inject factory; create forwards the user id, vehicle id and alert configuration,
 * matched by the names "userId", "vehicleId" and "configuration", to a new
 * VehicleAlertConfigurationSetRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;

/**
 * Creates VehicleAlertConfigurationSetRestMethod instances (assisted injection).
 */
public interface VehicleAlertConfigurationSetRestMethodFactory {
    VehicleAlertConfigurationSetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId, @Assisted("configuration") VehicleAlertConfiguration configuration);
}
