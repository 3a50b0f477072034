/*
 * Assisted-injection factory taking the three ids as longs, bound to the constructor by @Assisted
 * key.
 */
package com.jalvono.delphi.obu.data.rest.location;

import com.google.inject.assistedinject.Assisted;

public interface LatestVehicleLocationGetRestMethodFactory {

    LatestVehicleLocationGetRestMethod create(@Assisted("userId") long userId, @Assisted("vehicleId") long vehicleId,
                                              @Assisted("obuId") long obuId);

}
