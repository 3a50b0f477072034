/*
 * Tests the geofence list, editor and address search for a signed-in user. openList signs in
 * through SignedInApp, can add extra geofences to the cloud store, and runs the configuration and
 * user-info requests. It then opens the list from LocationActivity's menu. Each test acts on the
 * activity that device.runUntilIdle returns after a click, and reads dialogs by fragment tag
 * through dialog(). The PlacesGeocoder shadow replaces Geocoder for the whole class, so address
 * searches get fixed answers.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.cloud.Store;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.GeofenceContent;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.ui.map.AbstractSupportMapFragment;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Locale;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The geofence screens as driver1 (vehicle 3001: Home, enabled; Downtown, disabled) meets them
 * from the location screen's menu: the list, the editor and the address search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeofenceScreensTest.PlacesGeocoder.class)
public class GeofenceScreensTest {

    /**
     * Assigned inside openList, so it stays null if a test fails before signing in, which tearDown
     * allows for.
     */
    private Device device;

    /** The device's geocoder: knows one place on Woodward Avenue, and no addresses. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets code that checks Geocoder.isPresent go on to
            // search.
            return true;
        }

        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            // Reverse lookups answer at once with an empty list through the listener, whatever the
            // coordinates.
            listener.onGeocode(Collections.<Address>emptyList());
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            Address park = new Address(Locale.US);
            park.setFeatureName("Campus Martius Park");
            park.setAddressLine(0, "800 Woodward Ave");
            park.setLatitude(42.3316);
            park.setLongitude(-83.0466);
            // Forward lookups answer synchronously: a name containing "Woodward" (case-sensitive)
            // gets the one park address at 42.3316, -83.0466, and any other name gets an empty
            // list; maxResults is not used.
            listener.onGeocode(name.contains("Woodward") ? Collections.singletonList(park) : Collections.<Address>emptyList());
        }
    }

    @After
    public void tearDown() {
        if (device != null) {
            device.stop();
        }
    }

    /** Signs in driver1 with more geofences at the cloud, and opens the list from the map's menu. */
    private GeofenceListActivity openList(int moreGeofences) throws Exception {
        // Creating SignedInApp signs the user in, and this test takes over its device.
        SignedInApp app = new SignedInApp("driver1", "Drive#2024");
        device = app.device;
        for (int i = 0; i < moreGeofences; i++) {
            // Extra geofences get ids 10, 11 and so on, apart from the vehicle's own ids 1 and 2;
            // all are enabled circles of vehicle 3001, so moreGeofences 4 gives the vehicle six.
            store().add("geofences", (JsonObject) Json.parse("{geofenceID: " + (10 + i) + ", vehicleID: 3001, enabled: true, name: 'Spot "
                    + i + "', type: 'CIRCLE', radiusMeters: 100, outline: [{latitude: 42.3, longitude: -83.0}]}"));
        }
        String userId = String.valueOf(device.inject(SessionPersistance.class).getUserId());
        // The configuration and user-info requests are run directly so that the location screen
        // finds the stored data it needs.
        app.run(app.requests.getUserConfiguration(userId));
        app.run(app.requests.getUserInfo(userId));
        Activity map = device.launch(LocationActivity.class, new Intent());
        shadowOf(map).clickMenuItem(R.id.obu__location_menuitem_geofences);
        // The list is opened from the map's menu item; runUntilIdle returns the activity then on
        // top, cast to the list.
        return (GeofenceListActivity) device.runUntilIdle();
    }

    private Store store() {
        return device.cloud.store();
    }

    private CreateEditGeofenceActivity create(GeofenceListActivity list) {
        list.findViewById(R.id.obu__create_new_geofence).performClick();
        return (CreateEditGeofenceActivity) device.runUntilIdle();
    }

    private static AlertDialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag or it is no longer added, so a dismissed
        // dialog reads as none.
        return fragment == null || !fragment.isAdded() ? null : (AlertDialog) fragment.getDialog();
    }

    /** Names the geofence in the editor's save dialog and presses OK. */
    private void save(CreateEditGeofenceActivity editor, String name) {
        shadowOf(editor).clickMenuItem(R.id.save);
        device.runUntilIdle();
        // The save menu item opens the naming dialog tagged DIALOG_SAVE_GEOFENCE; OK is pressed
        // only after the name is set.
        AlertDialog nameDialog = dialog(editor, "DIALOG_SAVE_GEOFENCE");
        ((EditText) nameDialog.findViewById(R.id.edit)).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.runUntilIdle();
    }

    private static String string(int resId) {
        // Resolved through the application context, since these strings need no particular
        // activity.
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void theListShowsTheVehiclesGeofencesAndItsCheckboxEnablesOne() throws Exception {
        GeofenceListActivity list = openList(0);
        ListView rows = (ListView) list.findViewById(android.R.id.list);

        // Two rows, Home then Downtown, with Downtown unchecked because it is disabled.
        assertEquals(2, rows.getCount());
        assertEquals("Home", ((TextView) rows.getChildAt(0).findViewById(R.id.obu__listview_textview)).getText().toString());
        CheckBox downtown = (CheckBox) rows.getChildAt(1).findViewById(R.id.obu__listview_checkbox);
        assertFalse(downtown.isChecked());

        // Checking Downtown enables it; the next lines check the cloud record, the local
        // content-provider row (enabled stored as "1") and the redrawn checkbox.
        downtown.performClick();
        device.runUntilIdle();

        assertTrue(Json.bool(store().find("geofences", "geofenceID", 2), "enabled", false));
        assertEquals("1", rows(GeofenceContent.CONTENT_URI, "geofenceID = ?", "2").get(0).get("enabled"));
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.obu__listview_checkbox)).isChecked());
    }

    @Test
    public void aNewCircleIsNamedAndSavedAtTheCloudWhereTheMapLooked() throws Exception {
        CreateEditGeofenceActivity editor = create(openList(0));
        // A new geofence opens the editor under the create title.
        assertEquals(string(R.string.obu__page_location_geofence_createGeofence), editor.getSupportActionBar().getTitle());

        shadowOf(editor).clickMenuItem(R.id.save);
        device.runUntilIdle();
        AlertDialog nameDialog = dialog(editor, "DIALOG_SAVE_GEOFENCE");
        // OK stays disabled until the name has non-blank text; "   " still counts as no name.
        assertFalse("no name, no OK", nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) nameDialog.findViewById(R.id.edit)).setText("   ");
        assertFalse("a blank name is no name", nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Dismissing the dialog lets save() open a fresh one.
        nameDialog.dismiss();
        // The name is stored trimmed, so " School " is found as "School".
        save(editor, " School ");

        JsonObject school = store().find("geofences", "name", "School");
        assertEquals("CIRCLE", Json.str(school, "type"));
        assertEquals("3001", Json.str(school, "vehicleID"));
        // Only a lower bound on the radius is checked.
        assertTrue(Json.lng(school, "radiusMeters", 0) > 10);
        JsonObject centre = Json.arr(school, "outline").get(0).getAsJsonObject();
        // The circle's centre is its single outline point, near where the editor's map was looking
        // (about 42.332, -83.047).
        assertEquals(42.332, centre.get("latitude").getAsDouble(), 1e-4);
        assertEquals(-83.047, centre.get("longitude").getAsDouble(), 1e-4);
        // The editor finishes after a successful save.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theCloudsRefusalIsShownAndOkAsksForTheNameAgain() throws Exception {
        // The cloud has six geofences of the vehicle; the app has heard of two.
        GeofenceListActivity list = openList(0);
        // These four are added after the list loaded, so the app still counts two and opens the
        // editor, while the cloud, holding six, refuses the save.
        for (int i = 0; i < 4; i++) {
            store().add("geofences", (JsonObject) Json.parse("{geofenceID: " + (20 + i) + ", vehicleID: 3001, enabled: true, name: 'Elsewhere "
                    + i + "', type: 'CIRCLE', radiusMeters: 100, outline: [{latitude: 42.3, longitude: -83.0}]}"));
        }
        CreateEditGeofenceActivity editor = create(list);

        save(editor, "Seventh");

        AlertDialog error = dialog(editor, "ERROR_DIALOG");
        // The refusal appears as the e30002 message in the dialog tagged ERROR_DIALOG.
        assertEquals(string(R.string.obu__error_e30002), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK keeps the editor open and brings back the name dialog, still holding the
        // name typed before.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.runUntilIdle();
        assertFalse(editor.isFinishing());
        assertEquals("Seventh", ((EditText) dialog(editor, "DIALOG_SAVE_GEOFENCE").findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void withoutTheCloudSavingShowsTheFailureAndKeepsTheEditorOpen() throws Exception {
        CreateEditGeofenceActivity editor = create(openList(0));
        // The cloud is stopped only after the editor has opened, so only the save request finds no
        // server.
        device.cloud.stop();

        save(editor, "School");

        AlertDialog error = dialog(editor, "ERROR_DIALOG");
        // Only a non-empty message is checked, not its exact text.
        assertFalse(((TextView) error.findViewById(android.R.id.message)).getText().toString().isEmpty());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aSeventhGeofenceIsRefusedBeforeTheEditorOpens() throws Exception {
        // With four more, vehicle 3001 has six geofences that the app knows of, so the create
        // button refuses before the editor starts and the list stays on top.
        GeofenceListActivity list = openList(4);

        list.findViewById(R.id.obu__create_new_geofence).performClick();
        device.runUntilIdle();

        assertEquals(list, device.top());
        AlertDialog refusal = dialog(list, "ALERT_DIALOG");
        assertEquals(string(R.string.obu__dialog_location_geofence_maxCountReached),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void deletingAGeofenceAsksFirst() throws Exception {
        GeofenceListActivity list = openList(0);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Clicking the first row (Home) opens the editor for that geofence, with its name as
        // subtitle.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        CreateEditGeofenceActivity editor = (CreateEditGeofenceActivity) device.runUntilIdle();
        assertEquals("Home", editor.getSupportActionBar().getSubtitle());

        shadowOf(editor).clickMenuItem(R.id.delete);
        device.runUntilIdle();
        // Deletion waits for OK in the confirmation dialog tagged DIALOG; only then is the
        // geofence removed at the cloud and from the local rows.
        dialog(editor, "DIALOG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.runUntilIdle();

        assertNull(store().find("geofences", "geofenceID", 1));
        assertTrue(rows(GeofenceContent.CONTENT_URI, "geofenceID = ?", "1").isEmpty());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void searchingAnAddressMovesTheEditorsMapToThePlaceChosen() throws Exception {
        CreateEditGeofenceActivity editor = create(openList(0));
        shadowOf(editor).clickMenuItem(R.id.search);
        // The search item starts SearchByAddressActivity for a result; the request is kept so the
        // result can be delivered back by hand.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        SearchByAddressActivity search = (SearchByAddressActivity) device.runUntilIdle();
        EditText field = (EditText) search.findViewById(R.id.obu__search_address_field);
        ListView places = (ListView) search.findViewById(android.R.id.list);

        field.setText("Nowhere Lane");
        search.findViewById(R.id.obu__search_address_button).performClick();
        device.runUntilIdle();
        // A name without "Woodward" gets no places from the geocoder shadow, so the empty view
        // shows.
        assertTrue(search.findViewById(R.id.obu__search_address_empty).isShown());

        field.setText("Woodward Ave");
        search.findViewById(R.id.obu__search_address_button).performClick();
        device.runUntilIdle();
        assertEquals(1, places.getCount());
        places.performItemClick(places.getChildAt(0), 0, 0);
        // Choosing the place puts its feature name into the result as EXTRA_QUERY.
        assertEquals("Campus Martius Park", shadowOf(search).getResultIntent().getStringExtra(SearchByAddressActivity.EXTRA_QUERY));
        // receiveResult hands the search's result code and intent to the editor as if the search
        // had returned.
        shadowOf(editor).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        LatLng camera = ((AbstractSupportMapFragment) editor.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .getMap().getCameraPosition().target;
        // The editor's map camera has moved to the chosen place's coordinates.
        assertEquals(42.3316, camera.latitude, 1e-4);
        assertEquals(-83.0466, camera.longitude, 1e-4);
    }
}
