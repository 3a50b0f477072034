/*
 * Tests LocationActivity's map screen for a signed-in user. signIn builds a SignedInApp and runs
 * the configuration and user-info requests, and open launches the screen. The checks find map
 * labels by text under map_container and also look at panel views, the cloud store and
 * content-provider rows. Live-tracking tests use trackUntil, which polls on the main looper every
 * 200 ms until the tracking panel shows values. It then reads those values and ends tracking
 * either from the screen or at the cloud. device is set by signIn, so tearDown skips it when
 * signIn never ran.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.SnapshotRequestContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location screen (Google maps) as a signed-in user meets it: the vehicles and geofences on
 * the map, the vehicle panel, live tracking, the menu and navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {

    private Device device;

    @After
    public void tearDown() {
        if (device != null) {
            device.stop();
        }
    }

    /** Signs in and stores the user's configuration and vehicles, as the login screen does. */
    private void signIn(String user, String password) throws IOException {
        SignedInApp app = new SignedInApp(user, password);
        device = app.device;
        String userId = String.valueOf(device.inject(SessionPersistance.class).getUserId());
        // These requests use the id stored at sign-in and must run before open(), so the screen
        // finds the user's configuration and vehicles already stored.
        app.run(app.requests.getUserConfiguration(userId));
        app.run(app.requests.getUserInfo(userId));
    }

    private LocationActivity open() {
        return (LocationActivity) device.launch(LocationActivity.class, new Intent());
    }

    private static GoogleLocationFragment fragment(LocationActivity screen) {
        // The map fragment is the one placed in the activity's content view.
        return (GoogleLocationFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The marker (or other label) on the map whose text starts so; null when there is none. */
    private static TextView onMap(LocationActivity screen, String text) {
        // Returns the first match in depth-first child order, so a short prefix such as "Campus"
        // matches a longer label; null means no such label exists at all.
        return find(screen.findViewById(R.id.map_container), text);
    }

    private static TextView find(View view, String text) {
        // A view is matched before its children are searched.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(LocationActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(LocationActivity screen, int id) {
        // isShown is false when the view or any of its ancestors is not visible.
        return screen.findViewById(id).isShown();
    }

    private static String string(int resId, Object... args) {
        // Formats the resource with the arguments, for example the speed string with 0.
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    @Test
    public void vehiclesShowAsMarkersAndTheOnesWithoutLocationInTheBanner() throws Exception {
        signIn("regular", "Back#2024");
        LocationActivity screen = open();

        // Commuter has a known location and shows as a marker; the user's configuration shows
        // geofences, so the Campus label shows as well.
        assertTrue(onMap(screen, "Commuter").isShown());
        assertTrue("the user shows geofences", onMap(screen, "Campus").isShown());
        // The camera centres on 42.2808, -83.743, the same point that navigation later uses as its
        // destination.
        LatLng camera = fragment(screen).getMap().getCameraPosition().target;
        assertEquals(42.2808, camera.latitude, 1e-6);
        assertEquals(-83.743, camera.longitude, 1e-6);
        // Spare has no location at the cloud, so it is named in the banner instead of on the map.
        assertEquals("Location unknown: Spare", text(screen, R.id.vehicle_location_unknown_banner));

        screen.findViewById(R.id.vehicle_location_unknown_banner).performClick();
        device.runUntilIdle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("UNKNOWN_LOCATIONS_DIALOG");
        // Tapping the banner opens UNKNOWN_LOCATIONS_DIALOG, whose list items are
        // VehicleDescription objects.
        VehicleDescription listed = (VehicleDescription) ((AlertDialog) dialog.getDialog()).getListView().getItemAtPosition(0);
        assertEquals("Spare", listed.getTitle());
    }

    @Test
    public void withoutKnownLocationsTheMapShowsTheDefaultPlaceAndHidesGeofencesTheUserDoesNotShow() throws Exception {
        signIn("driver1", "Drive#2024");
        // Both changes are made before open(), so the screen starts without vehicle 3001's
        // locations and with geofences turned off.
        device.cloud.store().removeWhere("vehicleLocations", "vehicleID", 3001);
        device.inject(UserConfigurationManager.class).setShowGeofencesOnMap(false);
        LocationActivity screen = open();

        assertEquals("Location unknown: Blue", text(screen, R.id.vehicle_location_unknown_banner));
        assertNull(onMap(screen, "Blue"));
        // With no known location the camera stays at 0, 0.
        assertEquals(new LatLng(0, 0), fragment(screen).getMap().getCameraPosition().target);
        // The Home label still exists under map_container but is hidden, so onMap finds it and
        // isShown is false.
        assertFalse(onMap(screen, "Home").isShown());
    }

    @Test
    public void tappingAVehicleOpensItsPanelToHideOrSelectIt() throws Exception {
        signIn("regular", "Back#2024");
        // A location for vehicle 3003 puts Spare on the map in this test.
        device.cloud.store().add("vehicleLocations", (JsonObject) Json.parse(
                "{vehicleID: 3003, latitude: 42.29, longitude: -83.72, heading: 0, speed: 0, timestamp: 1718000900000}"));
        LocationActivity screen = open();

        onMap(screen, "Spare").performClick();
        // Spare is not the current vehicle, so its panel offers select and hides
        // current_vehicle_button.
        assertTrue(device.onScreen(screen.findViewById(R.id.obu__location_select_button)));
        assertEquals("Spare", text(screen, R.id.vehicle_name));
        assertEquals("Weekend car", text(screen, R.id.vehicle_description));
        assertTrue(shown(screen, R.id.obu__location_select_button));
        assertFalse(shown(screen, R.id.current_vehicle_button));

        screen.findViewById(R.id.obu__location_hide_button).performClick();
        device.runUntilIdle();
        // Hiding removes the marker, closes the panel and stores visibility "0" for 3003.
        assertNull(onMap(screen, "Spare"));
        assertFalse(device.onScreen(screen.findViewById(R.id.obu__location_hide_button)));
        assertEquals("0", rows(VehicleReferenceContent.CONTENT_URI, "vehicleId = ?", "3003").get(0).get("visibility"));

        // Showing hidden vehicles brings Spare back so it can be tapped and selected; selection is
        // stored as "1", and the fragment's arguments then name 3003.
        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_show_hidden);
        device.runUntilIdle();
        onMap(screen, "Spare").performClick();
        screen.findViewById(R.id.obu__location_select_button).performClick();
        device.runUntilIdle();
        assertEquals("1", rows(VehicleReferenceContent.CONTENT_URI, "vehicleId = ?", "3003").get(0).get("selected"));
        assertEquals("3003", fragment(screen).getArguments().getString("vehicleId"));
    }

    /**
     * Starts live tracking from the menu; once the panel shows the tracking, reads its labels and
     * lets the action end the tracking, and runs the app until the polling has ended.
     */
    private String[] trackUntil(final LocationActivity screen, final Runnable end) {
        // Holds the countdown, speed and heading labels in that order; they stay null if the panel
        // never shows tracking values.
        final String[] labels = new String[3];
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted before the menu click so the check is queued on the main looper and runs during
        // the runUntilIdle that follows.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Waits until the stop button shows and the heading label has text, meaning a
                // tracking status has arrived; until then it reposts itself every 200 ms.
                if (shown(screen, R.id.obu__location_stop_live_tracking_button) && !text(screen, R.id.obu__livetracking_status_heading).isEmpty()) {
                    labels[0] = text(screen, R.id.obu__livetracking_countdown);
                    labels[1] = text(screen, R.id.obu__livetracking_status_speed);
                    labels[2] = text(screen, R.id.obu__livetracking_status_heading);
                    // end runs exactly once, and the runnable stops reposting after it.
                    end.run();
                } else {
                    handler.postDelayed(this, 200);
                }
            }
        });
        shadowOf(screen).clickMenuItem(R.id.obu__livetracking_menuitem_start);
        device.runUntilIdle();
        return labels;
    }

    @Test
    public void liveTrackingShowsTheTimeLeftSpeedAndHeadingUntilStopped() throws Exception {
        signIn("regular", "Back#2024");
        // The cloud setting shortens live-tracking polling to one second.
        device.cloud.store().settings().addProperty("liveTrackingIntervalSeconds", 1);
        final LocationActivity screen = open();

        String[] labels = trackUntil(screen, new Runnable() {
            @Override
            public void run() {
                screen.findViewById(R.id.obu__location_stop_live_tracking_button).performClick();
            }
        });

        // The countdown reads 14 or 15 minutes and two digits of seconds, for example "14:59",
        // depending on how much time passed before the read.
        assertTrue(labels[0], labels[0].matches("1[45]:\\d\\d"));
        assertEquals(string(R.string.obu__livetracking_speedKmh, 0), labels[1]);
        // A 45-degree heading is shown with its compass point, NE.
        assertEquals("NE (45°)", labels[2]);
        // The default true makes a missing flag fail, so this proves that stopping disabled
        // tracking of vehicle 3002 at the cloud.
        assertFalse(Json.bool(device.cloud.store().find("liveTracking", "vehicleID", 3002), "enabled", true));
        assertFalse(shown(screen, R.id.obu__location_stop_live_tracking_button));
        assertEquals(string(R.string.obu__livetracking_ended), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveTrackingTheCloudEndsClosesTheTrackingPanel() throws Exception {
        signIn("regular", "Back#2024");
        device.cloud.store().settings().addProperty("liveTrackingIntervalSeconds", 1);
        LocationActivity screen = open();

        trackUntil(screen, new Runnable() {
            @Override
            public void run() {
                // Here the cloud disables the tracking itself; the app's polling sees this, closes
                // the panel, shows current_vehicle_button again and toasts the same ended message.
                device.cloud.store().find("liveTracking", "vehicleID", 3002).addProperty("enabled", false);
            }
        });

        assertFalse(shown(screen, R.id.obu__location_stop_live_tracking_button));
        assertTrue(shown(screen, R.id.current_vehicle_button));
        assertEquals(string(R.string.obu__livetracking_ended), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRefreshesTogglesSatelliteAndOffersTheConfiguredEmergencyCall() throws Exception {
        signIn("regular", "Back#2024");
        LocationActivity screen = open();
        GoogleMap map = fragment(screen).getMap();

        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_refresh);
        device.runUntilIdle();
        // Refresh records a snapshot request for vehicle 3002 with status code 200 in the local
        // rows.
        assertEquals("200", rows(SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", "3002").get(0).get("statusCode"));

        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_satellite);
        // The satellite item toggles between hybrid and normal map types on each click.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_satellite);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // A PopupMenu supplies an empty Menu, so the fragment's onCreateOptionsMenu can be run and
        // its items inspected directly.
        android.view.Menu menu = new android.widget.PopupMenu(screen, null).getMenu();
        fragment(screen).onCreateOptionsMenu(menu, screen.getMenuInflater());
        assertTrue(menu.findItem(R.id.obu__livetracking_menuitem_call911).isVisible());
        // The emergency item's title and dial number come from the user's configuration, here 112.
        assertEquals("Call 112", menu.findItem(R.id.obu__livetracking_menuitem_call911).getTitle().toString());
        shadowOf(screen).clickMenuItem(R.id.obu__livetracking_menuitem_call911);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The item opens the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:112", call.getDataString());
    }

    @Test
    public void navigateGivesDirectionsFromTheDevicesLocationOrSaysItIsUnavailable() throws Exception {
        signIn("regular", "Back#2024");
        LocationActivity screen = open();

        // Location services are on, but the device has no fix yet.
        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_navigate);
        // With no fix, navigate toasts the unavailable title.
        assertEquals(string(R.string.obu__dialog_location_unavailableTitle), ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.3);
        here.setLongitude(-83.1);
        // A last known GPS location set on the LocationManager shadow gives the device a fix.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_navigate);
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Directions run from the device's fix (saddr) to the current vehicle's location (daddr),
        // the point the camera centred on.
        assertEquals("http://maps.google.com/maps?saddr=42.3,-83.1&daddr=42.2808,-83.743", directions.getDataString());
    }
}
