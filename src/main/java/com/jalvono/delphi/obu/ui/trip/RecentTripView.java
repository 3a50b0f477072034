package com.jalvono.delphi.obu.ui.trip;

import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.ui.RequestManager;

import java.util.List;

/**
 * The recent-trips list as its presenter drives it: rows added or cleared, and the state of the
 * "older trips" footer.
 */
public interface RecentTripView {

    RequestManager getRequestManager();

    void setListViewLoadInProgress(boolean inProgress);

    void setListViewLoadComplete();

    void displayAllTripsLoaded();

    void setListViewLoadError();

    void displayNoTripsAvailable();

    void addTrips(List<RecentTripFormatted> trips);

    void clearTrips();
}
