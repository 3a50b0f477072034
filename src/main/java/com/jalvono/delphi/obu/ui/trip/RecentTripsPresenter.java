package com.jalvono.delphi.obu.ui.trip;

import android.os.Bundle;

/**
 * Feeds a RecentTripView with the vehicle's stored trips, pages older ones in on request and opens
 * a trip's details. init runs once; attach and detach bracket the time a view gets updates.
 */
public interface RecentTripsPresenter {

    void init(Bundle bundle);

    void attach(RecentTripView recentTripView);

    void detach();

    void destroy();

    void onRecentTripClicked(int recentTripId);

    void requestNewTrips();

    void onRequestSuccessful(int requestId, int resultCode, Bundle payload);

    void onRequestFailed(int requestId, int resultCode, Bundle payload);
}
