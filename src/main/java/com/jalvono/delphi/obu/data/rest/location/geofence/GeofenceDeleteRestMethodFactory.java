/*
 * Guice assisted-injection factory for geofence delete calls; the @Assisted names tell its three
 * String ids apart.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.inject.assistedinject.Assisted;

public interface GeofenceDeleteRestMethodFactory {

    GeofenceDeleteRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                                    @Assisted("geofenceId") String geofenceId);

}
