/*
 * Drives the geofence requests for user 1001's vehicle 3001 through a SignedInDevice and checks
 * both the cloud store and the geofence table after each one. The tests cover listing, adding,
 * updating, deleting and fetching a single geofence. They also cover the cloud's refusals of a
 * seventh geofence and of a blank name, with messages matched against string resources. A stopped
 * cloud must yield a connection failure that leaves local rows untouched. The single-fetch test
 * injects GeofenceGetProcessor and calls it with a hand-built Bundle instead of going through
 * app.run.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.GeofenceContent;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.location.SignedInDevice.code;
import static com.jalvono.delphi.obu.domain.interactor.location.SignedInDevice.message;
import static com.jalvono.delphi.obu.domain.interactor.location.SignedInDevice.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The geofence requests of driver1's vehicle 3001 (seeded with "Home", a circle, and "Downtown",
 * a disabled rectangle) against the cloud stand-in, and what they leave in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceRequestsTest {

    private SignedInDevice app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInDevice("driver1", "Drive#2024");
    }

    @After
    public void stop() {
        app.stop();
    }

    private List<Map<String, String>> storedGeofences() {
        // Tests index into these rows in the order the provider returns them: Home (id 1) before
        // Downtown (id 2) after a listing.
        return rows(GeofenceContent.CONTENT_URI, "vehicleID = ?", "3001");
    }

    /**
     * Builds an enabled circle for vehicle 3001 with id 0 and a one-point outline holding the
     * centre. The radius is in meters and is stored as radius_meters.
     */
    private static Geofence circle(String name, double latitude, double longitude, int radius) {
        OutlineCoordinates centre = new OutlineCoordinates();
        centre.add(new LatLon(latitude, longitude));
        return new Geofence(0, 3001, true, name, Geofence.Type.CIRCLE, radius, centre);
    }

    @Test
    public void listReplacesTheVehiclesStoredGeofences() {
        // Adding through the request stores the geofence locally, and it is then removed only at
        // the cloud. The listing must drop that local-only row, leaving the two seeded ones.
        app.run(app.requests.addGeofence("3001", "1001", circle("Gone at the cloud", 1, 1, 10)));
        app.device.cloud.store().removeWhere("geofences", "name", "Gone at the cloud");

        Bundle result = app.run(app.requests.getGeofences("3001", "1001"));

        assertEquals(200, code(result));
        List<Map<String, String>> stored = storedGeofences();
        assertEquals(2, stored.size());
        assertEquals("Home", stored.get(0).get("name"));
        assertEquals("CIRCLE", stored.get(0).get("geofenceTypeEnum"));
        assertEquals("250", stored.get(0).get("radius_meters"));
        // The outline is stored as JSON text, so it is parsed back to check the centre's latitude.
        assertEquals(42.3314, new OutlineCoordinatesJsonConverter(stored.get(0).get("coordinates_outline"))
                .toOutlineCoordinates().get(0).latitude, 1e-9);
        assertEquals("Downtown", stored.get(1).get("name"));
        // The boolean enabled flag is stored as "0" or "1"; Downtown is disabled.
        assertEquals("0", stored.get(1).get("enabled"));
        // The rectangle is stored as four outline points.
        assertEquals(4, new OutlineCoordinatesJsonConverter(stored.get(1).get("coordinates_outline"))
                .toOutlineCoordinates().size());
    }

    @Test
    public void addStoresTheGeofenceUnderTheCloudsId() {
        // The name is sent with surrounding spaces. Both the cloud lookup and the stored row
        // expect the trimmed "School".
        Bundle result = app.run(app.requests.addGeofence("3001", "1001", circle("  School ", 42.35, -83.06, 300)));

        assertEquals(200, code(result));
        JsonObject atCloud = app.device.cloud.store().find("geofences", "name", "School");
        List<Map<String, String>> stored = storedGeofences();
        assertEquals(1, stored.size());
        // The stored geofenceID is the one the cloud assigned, not the 0 sent in the request.
        assertEquals(Json.str(atCloud, "geofenceID"), stored.get(0).get("geofenceID"));
        assertEquals("School", stored.get(0).get("name"));
        assertEquals("300", stored.get(0).get("radius_meters"));
    }

    @Test
    public void updateSendsTheIdBesideTheGeofence() {
        // As the list's checkbox sends it: id -1 in the geofence, the real id beside it.
        OutlineCoordinates corners = new OutlineCoordinatesJsonConverter(
                "[{\"latitude\":1,\"longitude\":1},{\"latitude\":1,\"longitude\":2},{\"latitude\":2,\"longitude\":2}]")
                .toOutlineCoordinates();
        // Three corners replace Downtown's four; the radius is 0 because a polygon has no radius.
        Geofence enabled = new Geofence(-1, 3001, true, "Downtown", Geofence.Type.POLYGON, 0, corners);

        // "2" is Downtown's id at the cloud.
        Bundle result = app.run(app.requests.updateGeofence("3001", "1001", "2", enabled));

        assertEquals(200, code(result));
        JsonObject atCloud = app.device.cloud.store().find("geofences", "geofenceID", 2);
        assertTrue(Json.bool(atCloud, "enabled", false));
        // The cloud outline now holds the three new corners in place of the seeded four.
        assertEquals(3, Json.arr(atCloud, "outline").size());
        List<Map<String, String>> stored = storedGeofences();
        // No list was fetched first, so row 0 is the one the update wrote.
        assertEquals("2", stored.get(0).get("geofenceID"));
        assertEquals("1", stored.get(0).get("enabled"));
    }

    @Test
    public void deleteRemovesItAtTheCloudAndHere() {
        // Listing first fills the table, so the delete has a local row to remove.
        app.run(app.requests.getGeofences("3001", "1001"));

        Bundle result = app.run(app.requests.deleteGeofence("3001", "1001", "1"));

        assertEquals(200, code(result));
        assertEquals(null, app.device.cloud.store().find("geofences", "geofenceID", 1));
        List<Map<String, String>> stored = storedGeofences();
        assertEquals(1, stored.size());
        assertEquals("Downtown", stored.get(0).get("name"));
    }

    @Test
    public void getOneRefreshesTheStoredCopy() {
        app.run(app.requests.getGeofences("3001", "1001"));
        // The name is changed only at the cloud; the single fetch has to pull it down.
        app.device.cloud.store().find("geofences", "geofenceID", 1).addProperty("name", "Home again");
        Bundle request = new Bundle();
        request.putString("com.jalvono.delphi.obu.extra.userId", "1001");
        request.putString("com.jalvono.delphi.obu.extra.vehicleId", "3001");
        request.putString("com.jalvono.delphi.obu.extra.geofenceId", "1");

        Bundle result = app.device.inject(GeofenceGetProcessor.class).process(request, new ResultOnlyRequestProcessorCallback());

        assertEquals(200, code(result));
        List<Map<String, String>> stored = storedGeofences();
        assertEquals(2, stored.size());
        // The count stays at 2, so the fetched copy replaced Home's row instead of adding a third.
        // In the returned order, the refreshed row comes after Downtown.
        assertEquals("Home again", stored.get(1).get("name"));
    }

    @Test
    public void theCloudRefusesASeventhGeofenceAndAnEmptyName() {
        // The two seeded geofences plus these four (i = 3 to 6) bring the vehicle to six, so the
        // next add is the seventh.
        for (int i = 3; i <= 6; i++) {
            assertEquals(200, code(app.run(app.requests.addGeofence("3001", "1001", circle("Stop " + i, 42, -83, 100)))));
        }

        Bundle seventh = app.run(app.requests.addGeofence("3001", "1001", circle("Stop 7", 42, -83, 100)));
        // Update with a blank name " " on geofence 1.
        Bundle unnamed = app.run(app.requests.updateGeofence("3001", "1001", "1", circle(" ", 42, -83, 100)));

        assertEquals(400, code(seventh));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.obu__error_e30002), message(seventh));
        assertEquals(400, code(unnamed));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.obu__error_e30001), message(unnamed));
        // The cloud still holds six geofences, and the refused update left Home's name as it was.
        assertEquals(6, app.device.cloud.store().where("geofences", "vehicleID", 3001).size());
        assertEquals("Home", app.device.cloud.store().find("geofences", "geofenceID", 1).get("name").getAsString());
    }

    @Test
    public void anUnreachableCloudIsAConnectionFailure() {
        app.run(app.requests.getGeofences("3001", "1001"));
        // The cloud is stopped only after listing, so two local rows exist and can be shown to
        // survive the failure.
        app.device.cloud.stop();

        Bundle result = app.run(app.requests.deleteGeofence("3001", "1001", "1"));

        assertTrue(code(result) <= 0);
        // No cloud result code comes back here; the error extra -2 marks the connection failure.
        assertEquals(-2, result.getInt("com.jalvono.android.extras.error"));
        assertEquals(2, storedGeofences().size());
    }
}
