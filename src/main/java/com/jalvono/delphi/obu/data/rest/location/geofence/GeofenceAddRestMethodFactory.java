/*
 * Assisted-injection factory: the ids and the geofence to create are bound to the constructor by
 * their @Assisted keys.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.location.Geofence;

public interface GeofenceAddRestMethodFactory {

    GeofenceAddRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                                 @Assisted("geofence") Geofence geofence);

}
