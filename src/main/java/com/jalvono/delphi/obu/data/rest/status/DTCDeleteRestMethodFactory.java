/*
 * Guice assisted-inject factory that creates a DTCDeleteRestMethod from a user id, a vehicle id
 * and a delete mode.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface DTCDeleteRestMethodFactory {

    DTCDeleteRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                               @Assisted("deleteMode") String deleteMode);

}
