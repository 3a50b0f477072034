/*
 * Creates a VehicleRequestCreateRestMethod by assisted injection.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface VehicleRequestCreateRestMethodFactory {

    VehicleRequestCreateRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                                          @Assisted("requestType") String requestType);

}
