/*
 * Assisted-injection factory: Guice passes the three @Assisted values, matched by name, along with
 * the injected collaborators to VehicleAlertsClearRestMethod's constructor.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;

public interface VehicleAlertsClearRestMethodFactory {

    VehicleAlertsClearRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                                        @Assisted("alertsToClear") VehicleAlerts alertsToClear);

}
