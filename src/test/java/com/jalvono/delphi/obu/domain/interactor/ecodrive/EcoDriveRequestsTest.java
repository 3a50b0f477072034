/*
 * Runs the eco-drive requests through a signed-in app and reads back what they wrote to the
 * summary, trip and category-type tables. The summary is checked field by field for vehicle 3001,
 * and its tripCount is checked against the number of trip rows stored. Asking for vehicle 3002
 * must give 404 and leave no summary row for any vehicle. The category catalogue must come back as
 * four rows in its order.
 */
package com.jalvono.delphi.obu.domain.interactor.ecodrive;

import android.os.Bundle;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveCategoryTypeContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveTripContent;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;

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
import static org.junit.Assert.assertTrue;

/**
 * The eco-drive requests of driver1 (vehicle 3001 with four scored trips) against the cloud
 * stand-in, which computes the summary from the trips.
 */
@RunWith(RobolectricTestRunner.class)
public class EcoDriveRequestsTest {

    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theSummaryAndItsTripsAreStoredForTheVehicle() {
        // app.run returns the result Bundle only once the request has been processed, so the
        // tables can be read straight afterwards.
        Bundle result = app.run(app.requests.getEcoDriveData("3001"));

        assertEquals(200, code(result));
        Map<String, String> summary = rows(EcoDriveContent.CONTENT_URI, "vehicleId = ?", "3001").get(0);
        // The score is stored as text, so it is parsed and compared within 1e-6 rather than
        // matched as a string.
        assertEquals(80.3, Double.parseDouble(summary.get("score")), 1e-6);
        assertEquals("up", summary.get("trend"));
        assertEquals("good", summary.get("goodness"));
        // The stored tripCount "4" agrees with the four trip rows read next, one per trip.
        assertEquals("4", summary.get("tripCount"));
        List<Map<String, String>> trips = rows(EcoDriveTripContent.CONTENT_URI, "vehicleId = ?", "3001");
        assertEquals(4, trips.size());
        // Index 3 is the last of the four trips; startDate is kept as epoch milliseconds in text
        // form.
        assertEquals("T3001-4", trips.get(3).get("tripId"));
        assertEquals("1717470000000", trips.get(3).get("startDate"));
    }

    @Test
    public void anotherUsersVehicleHasNoSummaryHere() {
        Bundle result = app.run(app.requests.getEcoDriveData("3002"));

        assertEquals(404, code(result));
        // A null selection reads the whole summary table, so this proves nothing was stored for
        // any vehicle, not only for 3002.
        assertTrue(rows(EcoDriveContent.CONTENT_URI, null).isEmpty());
    }

    @Test
    public void theCategoryCatalogueIsStoredInItsOrder() {
        Bundle result = app.run(app.requests.getEcoDriveCategoryTypes());

        assertEquals(200, code(result));
        List<Map<String, String>> types = rows(EcoDriveCategoryTypeContent.CONTENT_URI, null);
        assertEquals(4, types.size());
        // Checking the first typeId and the last sortOrder ties the stored row order to the
        // catalogue order at both ends.
        assertEquals("ACCELERATION", types.get(0).get("typeId"));
        assertEquals("4", types.get(3).get("sortOrder"));
    }
}
