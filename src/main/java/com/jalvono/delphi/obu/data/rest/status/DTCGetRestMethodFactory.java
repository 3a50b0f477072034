/*
 * Guice assisted-injection factory that hands a user id and a vehicle id to a new
 * DTCGetRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface DTCGetRestMethodFactory {

    DTCGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId);

}
