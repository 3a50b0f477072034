/*
 * Guice assisted-injection factory; the @Assisted names separate the user id from the vehicle id.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.inject.assistedinject.Assisted;

public interface GeofencesGetRestMethodFactory {

    GeofencesGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId);

}
