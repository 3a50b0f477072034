/*
 * Guice assisted-inject factory; the names "userId" and "vehicleId" match its two String arguments
 * to the constructor parameters of the same names.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates VehicleAlertConfigurationGetRestMethod instances (assisted injection).
 */
public interface VehicleAlertConfigurationGetRestMethodFactory {
    VehicleAlertConfigurationGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId);
}
