package com.jalvono.delphi.obu.data.rest.trip;

import com.google.inject.assistedinject.Assisted;

/**
 * Guice assisted-injection factory; the named keys tell the two String ids apart, while before and
 * count stay long and int.
 */
public interface RecentTripsGetRestMethodFactory {

    RecentTripsGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId,
                                    @Assisted("before") long before, @Assisted("count") int count);

}
