package com.jalvono.delphi.obu.domain.interactor.trip;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriter;
import com.jalvono.delphi.obu.data.rest.trip.RecentTripsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 58: fetches a vehicle's trips older than the given time (at
 * most the count asked for) and adds them to the stored trips. The result's "newTripsAdded" is
 * false when the cloud had no older trip left.
 */
public class MoreRecentTripsProcessor implements Processor {

    private final RecentTripsGetRestMethodFactory recentTripsGetRestMethodFactory;
    private final RecentTripsDBWriter recentTripsDBWriter;

    @Inject
    public MoreRecentTripsProcessor(RecentTripsGetRestMethodFactory recentTripsGetRestMethodFactory,
                                    RecentTripsDBWriter recentTripsDBWriter) {
        this.recentTripsGetRestMethodFactory = recentTripsGetRestMethodFactory;
        this.recentTripsDBWriter = recentTripsDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        long before = requestData.getLong("com.jalvono.delphi.obu.extra.timestamp");
        return RecentTripsProcessor.fetchAndStore(recentTripsGetRestMethodFactory, recentTripsDBWriter, requestData,
                before, false, callback);
    }
}
