/*
 * Runs the vehicle snapshot request for vehicle 3001 and follows it through the calls the cloud
 * served and the rows stored afterwards. The full path posts a request to the OBU, polls it, then
 * fetches the vehicle info together with the code definitions and the geofences. The other tests
 * take branches off that path: the OBU does not answer, no OBU id is given, or the user's session
 * has ended. Stored rows are read back through the content resolver.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Cloud;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.code;
import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.message;
import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The vehicle snapshot as the dashboard starts it for driver1's vehicle 3001 (OBU 5001): the
 * request to the OBU, its polling, the vehicle info with the code catalog and geofences, and the
 * branches of a failing or missing OBU and an ended session.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotRequestsTest {

    /**
     * The time of the seeded latest location. A stored time later than this shows that the OBU
     * reported a new location.
     */
    private static final long SEEDED_LATEST_LOCATION = 1718000600000L;

    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
    }

    @After
    public void stop() {
        app.stop();
    }

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Each request the cloud served, as "METHOD path status", the form the assertions match
     * against.
     */
    private List<String> servedPaths() {
        List<String> paths = new ArrayList<String>();
        for (Cloud.Served served : app.device.cloud.served()) {
            paths.add(served.method + " " + served.path + " " + served.status);
        }
        return paths;
    }

    /**
     * The local snapshot request row for vehicle 3001, which holds its state and status code.
     */
    private Map<String, String> snapshotState() {
        return rows(DelphiObuContent.SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", "3001").get(0);
    }

    private long storedLocationTime() {
        return Long.parseLong(rows(DelphiObuContent.VehicleLocationContent.CONTENT_URI, "vehicleId = ?", "3001")
                .get(0).get("dateObserved"));
    }

    @Test
    public void snapshotAsksTheObuThenStoresTheVehicleWithItsCatalogAndGeofences() {
        // Arguments are vehicle, user and OBU.
        Bundle result = app.run(app.requests.startVehicleSnapshotRequest("3001", "1001", "5001"));

        assertEquals(200, code(result));
        assertEquals(string(R.string.obu__dialog_common_dataRefreshSuccessful), message(result));
        List<String> served = servedPaths();
        assertTrue(served.toString(), served.contains("POST /users/1001/vehicles/3001/requests 200"));
        assertTrue(served.toString(), served.contains("GET /users/1001/vehicles/3001/requests/1 200"));
        // The definitions path ends in a segment the test does not fix, so it is matched with a
        // pattern.
        assertTrue(served.toString(), served.toString().matches(".*GET /users/1001/dtcDefinitions/[^ ]+ 200.*"));
        assertTrue(served.toString(), served.contains("GET /users/1001/vehicles/3001/geofences 200"));
        // The OBU reported the vehicle where it is now.
        assertTrue(storedLocationTime() > SEEDED_LATEST_LOCATION);
        assertEquals(48211.0, Double.parseDouble(rows(DelphiObuContent.VehicleStatusContent.CONTENT_URI, "vehicleId = ?", "3001")
                .get(0).get("odometer")), 0.01);
        assertEquals(6, rows(DelphiObuContent.AlertContent.CONTENT_URI, "vehicleId = ?", "3001").size());
        assertEquals(10, rows(DelphiObuContent.RecentTripContent.CONTENT_URI, "vehicleId = ?", "3001").size());
        assertEquals(3, rows(DelphiObuContent.DataMaskContent.CONTENT_URI, "vehicleId = ?", "3001").size());
        // The eco-drive score the eco-drive route computes from the trips.
        assertEquals(80.3, Double.parseDouble(rows(DelphiObuContent.EcoDriveContent.CONTENT_URI, "vehicleId = ?", "3001")
                .get(0).get("score")), 1e-4);
        List<Map<String, String>> codes = rows(DelphiObuContent.DTCContent.CONTENT_URI, "vehicleId = ?", "3001");
        assertEquals(2, codes.size());
        assertEquals("Cylinder 1 Misfire", codes.get(0).get("title"));
        assertEquals("3", rows(DelphiObuContent.DTCCatalogContent.CONTENT_URI, null).get(0).get("catalogVersion"));
        // After a successful snapshot, the stored state is "32" and the stored status code is
        // "200".
        assertEquals("32", snapshotState().get("state"));
        assertEquals("200", snapshotState().get("statusCode"));
    }

    @Test
    public void anObuThatDoesNotAnswerStillGetsTheStoredVehicleData() {
        // With the OBU offline, polling its request gets 504.
        app.cloud().find("obus", "obuID", "5001").addProperty("online", false);

        Bundle result = app.run(app.requests.startVehicleSnapshotRequest("3001", "1001", "5001"));

        // The info fetch's result replaces the poll's failure; the message says the service was not reached.
        assertEquals(200, code(result));
        assertEquals(string(R.string.obu__error_mobileServiceErrorDescription), message(result));
        assertTrue(servedPaths().contains("GET /users/1001/vehicles/3001/requests/1 504"));
        // The location keeps its seeded time, because the OBU sent no new one.
        assertEquals(SEEDED_LATEST_LOCATION, storedLocationTime());
        assertEquals(6, rows(DelphiObuContent.AlertContent.CONTENT_URI, "vehicleId = ?", "3001").size());
    }

    @Test
    public void withoutAnObuOnlyTheVehicleInfoIsFetched() {
        // With a null OBU id, no /requests path is served at all.
        Bundle result = app.run(app.requests.startVehicleSnapshotRequest("3001", "1001", null));

        assertEquals(200, code(result));
        assertTrue(message(result).endsWith(string(R.string.obu__dialog_common_vehicleRefreshDialog)));
        for (String served : servedPaths()) {
            assertFalse(served, served.contains("/requests"));
        }
        assertEquals(SEEDED_LATEST_LOCATION, storedLocationTime());
    }

    @Test
    public void anEndedSessionCancelsTheSnapshotWith403() {
        // Ends user 1001's sessions in the cloud, so the very first POST to the OBU gets 403.
        app.cloud().endSessionsOf(1001);

        Bundle result = app.run(app.requests.startVehicleSnapshotRequest("3001", "1001", "5001"));

        assertEquals(403, code(result));
        assertTrue(servedPaths().contains("POST /users/1001/vehicles/3001/requests 403"));
        // The cancelled snapshot fetches no vehicle info and leaves no state behind.
        assertEquals(0, rows(DelphiObuContent.AlertContent.CONTENT_URI, "vehicleId = ?", "3001").size());
        assertEquals(0, rows(DelphiObuContent.SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", "3001").size());
    }
}
