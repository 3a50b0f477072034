/*
 * Robolectric tests drive the recent trips screen through the SignedInDriver rule and its store. A
 * shadowed Geocoder answers each reverse lookup with a street built from the latitude, so the
 * address text a row shows can be predicted. Each test opens "recentTrips" and uses showing to
 * wait until the list adapter holds the expected trips plus one footer row. It then clicks or
 * scrolls rows and polls for the outcome with driver.until. Some tests change the store first, by
 * removing trips before opening the screen or a vehicle during loading, to reach the empty,
 * failing and retried states.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.TripBreadcrumbLocation;
import com.jalvono.delphi.obu.ui.SignedInDriver;
import com.jalvono.delphi.obu.util.DateFormatCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static com.jalvono.delphi.obu.ui.SignedInDriver.row;
import static com.jalvono.delphi.obu.ui.SignedInDriver.string;
import static com.jalvono.delphi.obu.ui.SignedInDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The recent trips screen as driver1 opens it from the dashboard (vehicle 3001: 14 trips at the
 * cloud, the latest 10 come with the vehicle's data): the list, older trips paged in, the trips'
 * addresses, and a trip's map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecentTripsScreenTest.StreetGeocoder.class)
public class RecentTripsScreenTest {

    /** The device's geocoder: a point's street is named after its latitude, in Detroit. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Reports a geocoder as present whatever the test device has.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Answers the listener form of the lookup at once with one address, ignoring longitude and
         * maxResults; latitude 42.3594 gives the line "42.3594 Woodward Ave" in Detroit, which the
         * first test expects as "From 42.3594 Woodward Ave, Detroit".
         */
        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, latitude + " Woodward Ave");
            address.setLocality("Detroit");
            listener.onGeocode(Collections.singletonList(address));
        }
    }

    @Rule
    public final SignedInDriver driver = new SignedInDriver();

    private ListView list;

    /** Waits for the screen's list of n trips (before the footer row). */
    private Activity showing(final Activity screen, final int n) throws Exception {
        list = (ListView) screen.findViewById(R.id.trip_list);
        // The count is n + 1 because the adapter's last row is the footer; footer() reads that
        // row.
        driver.until(() -> list.getAdapter().getCount() == n + 1);
        return screen;
    }

    private String footer() {
        return ((TextView) row(list, list.getAdapter().getCount() - 1)).getText().toString();
    }

    @Test
    public void listShowsTheTripsNewestFirstAndTheirAddressesOnceLookedUp() throws Exception {
        showing(driver.open("recentTrips"), 10);
        assertEquals("3.4 mi", text(row(list, 0), R.id.trip_distance));
        assertTrue(text(row(list, 0), R.id.trip_time).startsWith(
                DateFormatCompat.getLocalizedMediumDateFormat(list.getContext()).format(1717992800000L)));
        // The shown list gets its trips' addresses once they are stored.
        driver.until(() -> !text(row(list, 0), R.id.trip_end_address).isEmpty());
        assertEquals("From 42.3594 Woodward Ave, Detroit", text(row(list, 0), R.id.trip_start_address));
        assertEquals("To 42.3473 Woodward Ave, Detroit", text(row(list, 0), R.id.trip_end_address));
    }

    @Test
    public void withoutTripsTheScreenSaysSo() throws Exception {
        // With all of vehicle 3001's trips gone before opening, the screen has no rows to wait
        // for, so the test waits only for the empty message.
        driver.store().removeWhere("trips", "vehicleID", 3001);
        final Activity screen = driver.open("recentTrips");

        driver.until(() -> screen.findViewById(R.id.no_trips_message).isShown());
    }

    @Test
    public void scrollingToTheEndLoadsOlderTripsUntilNoneAreLeftAndAFailedLoadCanBeRetried() throws Exception {
        showing(driver.open("recentTrips"), 10);
        // The cloud does not know the vehicle for a while: loading older trips fails.
        JsonObject vehicle = driver.store().find("vehicles", "vehicleID", 3001);
        driver.store().remove("vehicles", vehicle);
        // Position 9 is the last of the 10 loaded trips; reaching the end asks for older trips,
        // which fails while the vehicle is missing, so the footer shows the load error text.
        list.setSelection(9);
        driver.until(() -> string(R.string.obu__page_recentTrips_loadError).equals(footer()));

        // The vehicle is restored before the footer row at index 10 is clicked, so the retried
        // load succeeds: 14 trips plus the footer gives the count of 15.
        driver.store().add("vehicles", vehicle);
        row(list, 10).performClick();
        driver.until(() -> list.getAdapter().getCount() == 15);
        // Index 13 is the 14th and last trip; a further page finds nothing, the footer turns to
        // the all-loaded text and the count stays 15.
        list.setSelection(13);
        driver.until(() -> string(R.string.obu__page_recentTrips_allLoaded).equals(footer()));
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void tappingATripOpensItsMapWithStartEndAndTheDownloadedRoute() throws Exception {
        showing(driver.open("recentTrips"), 10);

        // Position 0 is the newest trip, id 7001.
        list.performItemClick(row(list, 0), 0, 7001);
        // Running the device until idle lets the details activity start and its breadcrumb
        // download finish before the checks.
        driver.device.runUntilIdle();

        FragmentActivity map = (FragmentActivity) driver.device.top();
        assertEquals(RecentTripDetailsActivity.class, map.getClass());
        assertEquals(string(R.string.obu__page_tripdetail_downloadBreadcrumbs), ShadowToast.getTextOfLatestToast());
        // The time window of the trip runs from 1717992800000 to 1717994000000, which is 1,200,000
        // ms or 20 minutes; it must hold the 5 stored breadcrumbs.
        assertEquals(5, rows(TripBreadcrumbLocation.buildStartEndTimeUri(3001, 1717992800000L, 1717994000000L), null).size());
        String screen = Device.describe(map);
        assertTrue(screen, screen.contains(string(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapStartTrip)));
        assertTrue(screen, screen.contains(string(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapEndTrip)));
        // The camera shows the trip.
        LatLng target = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .getMap().getCameraPosition().target;
        // The band 42.34 to 42.36 holds the trip's start at 42.3594 and its end at 42.3473.
        assertTrue(target.toString(), target.latitude > 42.34 && target.latitude < 42.36);
    }

    @Test
    public void aTripWithoutARouteIsAskedForOnceAndShowsStartAndEnd() throws Exception {
        showing(driver.open("recentTrips"), 10);

        list.performItemClick(row(list, 2), 2, 7003);
        String screen = Device.describe(driver.device.runUntilIdle());
        assertTrue(screen, screen.contains(string(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapStartTrip)));
        assertTrue(screen, screen.contains(string(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapEndTrip)));
        // Exactly one request ends in "/breadcrumbs", so a route that comes back empty is not
        // asked for again.
        assertEquals(1, driver.device.cloud.served().stream().filter(served -> served.path.endsWith("/breadcrumbs")).count());
    }
}
