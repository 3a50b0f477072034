package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

/**
 * Guice assisted-injection factory that builds a VehicleLocationsGetRestMethod for the given user
 * id.
 */
public interface VehicleLocationsGetRestMethodFactory {

    VehicleLocationsGetRestMethod create(@Assisted("userId") String userId);

}
