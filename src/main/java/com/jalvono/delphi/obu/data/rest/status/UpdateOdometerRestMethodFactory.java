/*
 * Guice assisted-injection factory for UpdateOdometerRestMethod; the user id, vehicle id and
 * odometer miles are supplied on each call.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface UpdateOdometerRestMethodFactory {

    UpdateOdometerRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                                    @Assisted("odometerMiles") double odometerMiles);

}
