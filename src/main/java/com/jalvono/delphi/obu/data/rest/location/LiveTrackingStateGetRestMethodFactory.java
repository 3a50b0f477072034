/*
 * Assisted-injection factory: the two String ids are matched to the constructor by @Assisted key.
 */
package com.jalvono.delphi.obu.data.rest.location;

import com.google.inject.assistedinject.Assisted;

public interface LiveTrackingStateGetRestMethodFactory {

    LiveTrackingStateGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId);

}
