/*
 * Guice assisted-injection factory for geofence PUT calls, taking the three ids plus the geofence
 * to send; @Assisted names bind each argument.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.location.Geofence;

public interface GeofenceUpdateRestMethodFactory {

    GeofenceUpdateRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                                    @Assisted("geofenceId") String geofenceId, @Assisted("geofence") Geofence geofence);

}
