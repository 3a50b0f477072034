package com.jalvono.delphi.obu.data.rest.trip;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

/**
 * Guice assisted-injection factory that builds a TripBreadcrumbsGetRestMethod from a user id and a
 * TripStartEndTime given per call.
 */
public interface TripBreadcrumbsGetRestMethodFactory {

    TripBreadcrumbsGetRestMethod create(@Assisted("userId") String userId,
                                        @Assisted("tripStartEndTime") TripStartEndTime tripStartEndTime);

}
