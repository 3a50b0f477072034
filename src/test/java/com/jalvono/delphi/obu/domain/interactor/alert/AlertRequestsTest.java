/*
 * Each test signs in a fresh SignedInApp and stops it afterwards, then drives the alert requests
 * for user 1001's vehicle 3001. It checks the result code from code() and the alert rows that
 * rows() reads back. Clearing works on the local _id values of stored rows, so each test fetches
 * the alerts first to fill the table. The first test clears two of them and expects four left at
 * the cloud and locally. The second shows that an empty selection is refused with 400 and leaves
 * all six on both sides.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertContent;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.code;
import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;

/**
 * The alerts of driver1's vehicle 3001 (six seeded, newest a SPEED alert): fetching them and
 * clearing the selected ones at the cloud and in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertRequestsTest {

    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
    }

    @After
    public void stop() {
        app.stop();
    }

    private List<Map<String, String>> storedAlerts() {
        // Tests read rows by index in the order the provider returns them: the SPEED alert is at 0
        // before clearing and FUELLOW is at 0 after.
        return rows(AlertContent.CONTENT_URI, "vehicleId = ?", "3001");
    }

    @Test
    public void clearingSelectedAlertsRemovesThemAtTheCloudAndKeepsTheRest() {
        // This fetch must run before clearing, since the selection below is built from the _id
        // values it stores. Without it there would be no rows to pick.
        assertEquals(200, code(app.run(app.requests.getVehicleAlerts(1001, 3001))));
        List<Map<String, String>> stored = storedAlerts();
        assertEquals(6, stored.size());
        assertEquals("SPEED", stored.get(0).get("alertType"));
        ArrayList<String> selected = new ArrayList<String>();
        selected.add(stored.get(0).get("_id"));
        selected.add(stored.get(1).get("_id"));

        // The selection holds local _id values, but the cloud is checked afterwards by vehicleID.
        // Six alerts minus the two selected gives the four expected on each side.
        assertEquals(200, code(app.run(app.requests.clearSelectedAlertsById("1001", "3001", selected))));

        assertEquals(4, app.cloud().where("alerts", "vehicleID", 3001).size());
        List<Map<String, String>> left = storedAlerts();
        assertEquals(4, left.size());
        assertEquals("FUELLOW", left.get(0).get("alertType"));
    }

    @Test
    public void clearingNothingIsRefusedAndTheStoredAlertsStay() {
        // The fetch result is not checked here; it only stores the six rows so the refusal can be
        // shown to leave them in place.
        app.run(app.requests.getVehicleAlerts(1001, 3001));

        assertEquals(400, code(app.run(app.requests.clearSelectedAlertsById("1001", "3001", new ArrayList<String>()))));

        assertEquals(6, storedAlerts().size());
        assertEquals(6, app.cloud().where("alerts", "vehicleID", 3001).size());
    }
}
