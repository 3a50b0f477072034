/*
 * Assisted-injection factory: the two String ids are matched to the constructor by their @Assisted
 * keys, not by position.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.inject.assistedinject.Assisted;

public interface VehicleAlertsGetRestMethodFactory {

    VehicleAlertsGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId);

}
