/*
 * Assisted-injection factory: the two String ids and the state to send reach the constructor by
 * @Assisted key, and Guice supplies the rest.
 */
package com.jalvono.delphi.obu.data.rest.location;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;

public interface LiveTrackingStateUpdateRestMethodFactory {

    LiveTrackingStateUpdateRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                                             @Assisted("liveTrackingState") LiveTrackingState liveTrackingState);

}
