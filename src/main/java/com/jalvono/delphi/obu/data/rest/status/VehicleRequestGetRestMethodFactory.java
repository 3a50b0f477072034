/*
 * Creates a VehicleRequestGetRestMethod by assisted injection.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface VehicleRequestGetRestMethodFactory {

    VehicleRequestGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                                       @Assisted("requestId") String requestId);

}
