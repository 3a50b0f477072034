/*
 * Checks the trip requests for vehicle 3001. getRecentTrips pages back through the trips ten at a
 * time: each call passes the earliest stored start time as its cursor, until the cloud has nothing
 * older. getTripBreadcrumbs stores the breadcrumbs of a start-to-end time window. Outcomes are
 * read from the result Bundle (its code and its newTripsAdded flag) and from the content rows that
 * rows() returns.
 */
package com.jalvono.delphi.obu.domain.interactor.trip;

import android.os.Bundle;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripVehicleLocationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.TripBreadcrumbLocation;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.code;
import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The trips of driver1's vehicle 3001 (fourteen seeded, the newest starting 1717992800000 with
 * five breadcrumbs): pages of ten, older pages until none is left, and a trip's breadcrumbs.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRequestsTest {

    /**
     * New SignedInApp per test, so the trip counts below start from the cloud's seed each time.
     */
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
    }

    @After
    public void stop() {
        app.stop();
    }

    private List<Map<String, String>> storedTrips() {
        return rows(RecentTripContent.CONTENT_URI, "vehicleId = ?", "3001");
    }

    /**
     * Smallest startTime among the rows, parsed from text; with no rows the result is
     * Long.MAX_VALUE. For start times 300, 100 and 200 it returns 100, which is then passed as the
     * cursor for the next older page.
     */
    private static long earliestStart(List<Map<String, String>> trips) {
        long earliest = Long.MAX_VALUE;
        for (Map<String, String> trip : trips) {
            earliest = Math.min(earliest, Long.parseLong(trip.get("startTime")));
        }
        return earliest;
    }

    @Test
    public void olderTripsArePagedInUntilTheCloudHasNoneLeft() {
        // Cursor 0 asks for the newest page; 10 is the page size.
        Bundle latest = app.run(app.requests.getRecentTrips(1001, 3001, 0, 10, false));
        assertEquals(200, code(latest));
        assertTrue(latest.getBoolean("newTripsAdded"));
        assertEquals(10, storedTrips().size());
        // Twenty location rows for ten trips: two are stored per trip.
        assertEquals(20, rows(RecentTripVehicleLocationContent.CONTENT_URI, "vehicleId = ?", "3001").size());

        Bundle older = app.run(app.requests.getRecentTrips(1001, 3001, earliestStart(storedTrips()), 10, false));
        assertTrue(older.getBoolean("newTripsAdded"));
        // Fourteen trips in total: the first ten plus the remaining four.
        assertEquals(14, storedTrips().size());

        Bundle none = app.run(app.requests.getRecentTrips(1001, 3001, earliestStart(storedTrips()), 10, false));
        assertEquals(200, code(none));
        // With nothing older the call still succeeds with 200, but newTripsAdded is false and no
        // rows are added.
        assertFalse(none.getBoolean("newTripsAdded"));
        assertEquals(14, storedTrips().size());
    }

    @Test
    public void aTripsBreadcrumbsAreStoredForItsTimeWindow() {
        TripStartEndTime trip = new TripStartEndTime();
        trip.vehicleId = 3001;
        trip.startTime = 1717992800000L;
        trip.endTime = 1717994000000L;

        assertEquals(200, code(app.run(app.requests.getTripBreadcrumbs(1001, trip))));

        // Breadcrumbs are read back through a URI built from the vehicle and the window, with no
        // further selection.
        List<Map<String, String>> crumbs = rows(TripBreadcrumbLocation.buildStartEndTimeUri(3001, trip.startTime, trip.endTime), null);
        assertEquals(5, crumbs.size());
        // The first stored breadcrumb is the one observed at 1717993000000, which lies inside the
        // window.
        assertEquals("1717993000000", crumbs.get(0).get("date_observed"));
    }

    @Test
    public void aTimeWindowEndingBeforeItStartsIsRefusedByTheService() {
        TripStartEndTime trip = new TripStartEndTime();
        trip.vehicleId = 3001;
        trip.startTime = 1717994000000L;
        trip.endTime = 1717992800000L;

        // An end before the start gives -1: the service refuses the window without a cloud status.
        assertEquals(-1, code(app.run(app.requests.getTripBreadcrumbs(1001, trip))));
    }
}
