/*
 * Exercises the vehicle status requests of SignedInApp against its cloud. Each test builds a
 * request from app.requests, runs it with app.run, and reads the outcome two ways: code() gives
 * the status in the result Bundle, and rows() gives the content rows stored for vehicle 3001.
 * Every test gets its own signed-in app in signIn, and stop releases it afterwards. The geocoder
 * test assembles VehicleLocationGeocoderProcessor itself so that it can pass in a
 * Robolectric-shadowed Geocoder. The static map test starts a second Cloud on the default port to
 * answer the image request.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.google.inject.Provider;
import com.jalvono.delphi.obu.cloud.Cloud;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.status.VehicleAddressDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.status.BaiduReverseGeocoderRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.code;
import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trouble codes (fetch, scan, the two clear modes), the odometer, the vehicles' locations, the
 * vehicle's address and its static map, for driver1's vehicle 3001 (OBU 5001, two codes and one
 * code its OBU finds on a scan), against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleStatusRequestsTest {

    /**
     * Signed-in app for the current test; its device injects collaborators and its cloud() holds
     * the records the tests change.
     */
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        // Signing in before every test means each request below goes out with driver1's session.
        app = new SignedInApp("driver1", "Drive#2024");
    }

    @After
    public void stop() {
        // Runs after every test, a failing one included, as JUnit does for @After methods.
        app.stop();
    }

    private List<Map<String, String>> storedCodes() {
        // DTC rows filtered on vehicleId; the scan test reads index 2 of this list, so it relies
        // on the order in which rows are returned.
        return rows(DelphiObuContent.DTCContent.CONTENT_URI, "vehicleId = ?", "3001");
    }

    @Test
    public void codesAreFetchedAndAScanAddsWhatTheObuFinds() {
        // The fetch stores the two codes the cloud holds for vehicle 3001.
        assertEquals(200, code(app.run(app.requests.getDiagnosticTroubleCodes(1001, 3001))));
        assertEquals(2, storedCodes().size());

        // This call takes the ids as strings, while the fetch takes ints; the third argument is
        // null.
        Bundle scan = app.run(app.requests.scanVehicleDTCs("1001", "3001", null));

        assertEquals(200, code(scan));
        // Three rows, not one: the scan adds the code the OBU finds to the two fetched codes
        // rather than replacing them.
        assertEquals(3, storedCodes().size());
        assertEquals("P0171", storedCodes().get(2).get("code"));
    }

    @Test
    public void aScanWithoutAnObuFailsWithTheCloudsErrorAndFetchesNothing() {
        // Dropping connectedDeviceID from the cloud's vehicle record leaves 3001 without an OBU.
        app.cloud().find("vehicles", "vehicleID", "3001").remove("connectedDeviceID");

        Bundle scan = app.run(app.requests.scanVehicleDTCs("1001", "3001", null));

        assertEquals(400, code(scan));
        // The cloud's error code comes through into the Bundle, where
        // RequestHelperUtil.getServerError reads it.
        assertTrue(RequestHelperUtil.getServerError(scan).contains(com.jalvono.delphi.obu.data.rest.ErrorCode.E_40001));
        // No rows: the failed scan did not go on to a fetch.
        assertEquals(0, storedCodes().size());
    }

    @Test
    public void displayClearHidesTheCodesAtTheCloudAndVehicleClearNeedsAnAnsweringObu() {
        app.run(app.requests.getDiagnosticTroubleCodes(1001, 3001));
        // With OBU 5001 offline, a clear that must reach the vehicle cannot be answered, while a
        // display clear does not depend on the OBU.
        app.cloud().find("obus", "obuID", "5001").addProperty("online", false);

        Bundle vehicleClear = app.run(app.requests.clearAllDTCs(1001, 3001, "deleteDTCVehicle"));
        assertEquals(504, code(vehicleClear));
        // The 504 leaves both stored codes in place.
        assertEquals(2, storedCodes().size());

        Bundle displayClear = app.run(app.requests.clearAllDTCs(1001, 3001, "deleteDTCDisplay"));
        assertEquals(200, code(displayClear));
        assertEquals(0, storedCodes().size());
        // The cloud still holds both DTC records, so a display clear hides codes rather than
        // deleting them.
        assertEquals(2, app.cloud().where("dtcs", "vehicleID", 3001).size());
        // The cleared codes do not come back with the next fetch.
        app.run(app.requests.getDiagnosticTroubleCodes(1001, 3001));
        assertEquals(0, storedCodes().size());
    }

    @Test
    public void anUnknownClearModeFailsInTheService() {
        // -1 is not an HTTP status: the unknown mode is refused inside the service, before any
        // cloud answer.
        assertEquals(-1, code(app.run(app.requests.clearAllDTCs(1001, 3001, "deleteEverything"))));
    }

    @Test
    public void theOdometerIsStoredAsTheCloudAnswersAndANegativeValueIsRefused() {
        // The vehicle info fetch runs first so that a status row for 3001 exists for the odometer
        // updates to change.
        app.run(app.requests.getVehicleInfo(1001, 3001));

        assertEquals(200, code(app.run(app.requests.updateOdometer("1001", "3001", 48500.5))));
        // The refused negative value must not overwrite the accepted one, which the check of
        // 48500.5 below confirms.
        assertEquals(400, code(app.run(app.requests.updateOdometer("1001", "3001", -3))));

        Map<String, String> status = rows(DelphiObuContent.VehicleStatusContent.CONTENT_URI, "vehicleId = ?", "3001").get(0);
        assertEquals("48500.5", status.get("odometer"));
        // The rest of the engine status, its fill-up date included, stays.
        assertEquals("64", status.get("fuelLevel"));
        assertEquals("1717654400000", status.get("lastFillupDate"));
    }

    @Test
    public void eachVehiclesLatestLocationIsStored() {
        assertEquals(200, code(app.run(app.requests.getVehicleLocations(1001))));

        List<Map<String, String>> stored = rows(DelphiObuContent.VehicleLocationContent.CONTENT_URI, "vehicleId = ?", "3001");
        // One row, not one per observation: only the latest location of each vehicle is kept.
        assertEquals(1, stored.size());
        assertEquals("1718000600000", stored.get(0).get("dateObserved"));
        // The column comes back as text, so it is parsed and compared with a 1e-9 tolerance.
        assertEquals(42.332, Double.parseDouble(stored.get(0).get("latitude")), 1e-9);
    }

    /**
     * Sets the map provider to Google before the ReverseGeocoder is built, and hands it the given
     * Geocoder through a Provider whose get returns that same instance on every call.
     */
    private Bundle reverseGeocode(final Geocoder geocoder, LatLon location) {
        app.device.inject(UserConfigurationManager.class).setMapProvider("Google");
        ReverseGeocoder reverseGeocoder = new ReverseGeocoder(app.device.inject(UserConfigurationManager.class),
                new Provider<Geocoder>() {
                    @Override
                    public Geocoder get() {
                        return geocoder;
                    }
                }, app.device.inject(BaiduReverseGeocoderRestMethodFactory.class));
        VehicleLocationGeocoderProcessor processor = new VehicleLocationGeocoderProcessor(reverseGeocoder,
                app.device.inject(VehicleAddressDBWriter.class), app.device.inject(AppConfigurationManager.class));
        Bundle request = new Bundle();
        // The processor reads the location and the vehicle id from these two extras keys.
        request.putParcelable("com.jalvono.delphi.obu.extra.latLon", location);
        request.putString("com.jalvono.delphi.obu.extra.addressWidget", "3001");
        // Runs the processor directly with a result-only callback and returns its result Bundle.
        return processor.process(request, new ResultOnlyRequestProcessorCallback());
    }

    @Test
    public void theDevicesGeocoderGivesTheVehicleItsAddressAndItsFailureStoresNone() {
        Geocoder failing = new Geocoder(RuntimeEnvironment.getApplication(), Locale.US);
        // With an error message set, the shadowed getFromLocation throws instead of returning
        // addresses.
        shadowOf(failing).setErrorMessage("Service not available");
        // A failure yields a code of zero or below, not an HTTP status, and no address row is
        // stored.
        assertTrue(code(reverseGeocode(failing, new LatLon(42.3316, -83.0466))) <= 0);
        assertEquals(0, rows(DelphiObuContent.VehicleAddressContent.CONTENT_URI, "vehicleId = ?", "3001").size());

        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication(), Locale.US);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "800 Woodward Ave");
        address.setLocality("Detroit");
        address.setAdminArea("MI");
        // The shadow returns this single address for any location it is asked about.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));

        assertEquals(200, code(reverseGeocode(geocoder, new LatLon(42.3316, -83.0466))));

        Map<String, String> stored = rows(DelphiObuContent.VehicleAddressContent.CONTENT_URI, "vehicleId = ?", "3001").get(0);
        assertEquals("800 Woodward Ave", stored.get("addressNumberStreet"));
        // Locality and admin area are joined with a comma, giving "Detroit, MI".
        assertEquals("Detroit, MI", stored.get("addressCityState"));
        assertEquals(42.3316, Double.parseDouble(stored.get("latitude")), 1e-9);
        // The row is tagged with the app locale held by AppConfigurationManager.
        assertEquals(app.device.inject(AppConfigurationManager.class).retrieveAppLocale(), stored.get("addressLocale"));
    }

    @Test
    public void theStaticMapImageIsKeptAsAFileOfTheVehicle() throws Exception {
        // The static map service's URL names the stand-in's default port.
        Cloud thirdParty = Cloud.start(Cloud.DEFAULT_PORT);
        // The Google provider selects the staticmap path that the last assertion checks.
        app.device.inject(UserConfigurationManager.class).setMapProvider("Google");
        try {
            Bundle result = app.run(app.requests.requestMapThumbnail(new MapThumbnailParam("3001", 42.3316, -83.0466, 15, 320, 200)));

            assertEquals(200, code(result));
            Map<String, String> stored = rows(DelphiObuContent.VehicleStaticMapContent.CONTENT_URI, "vehicleId = ?", "3001").get(0);
            assertEquals(42.3316, Double.parseDouble(stored.get("latitude")), 1e-9);
            // mapUrl holds a file URI, so the image is opened from local storage.
            File image = new File(URI.create(stored.get("mapUrl")));
            byte[] header = new byte[4];
            java.io.FileInputStream in = new java.io.FileInputStream(image);
            try {
                // Exactly four bytes must be readable, or the file is too short to hold an image
                // header.
                assertEquals(4, in.read(header));
            } finally {
                in.close();
            }
            // Bytes 1 to 3 of a PNG signature read "PNG" in ASCII; byte 0 falls outside ASCII and
            // is skipped.
            assertEquals("PNG", new String(header, 1, 3, "US-ASCII"));
            // The first request the second cloud served must be the Google static map path.
            assertTrue(thirdParty.served().get(0).path.startsWith("/thirdparty/google/staticmap"));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            thirdParty.stop();
        }
    }
}
