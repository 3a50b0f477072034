/*
 * Checks that an address search goes to the geocoder that matches the signed-in user's map
 * provider, and that its hits end up as rows in the address search results table. For a Baidu
 * user, the place search answers when a point is given and the forward geocoder answers when it is
 * not; each such test signs in again on the default port. For a Google user, the Android geocoder
 * answers, either shadowed to read the cloud's store or built directly so that it can be made to
 * fail. Each test assigns app, and the @After method stops it.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.location.Geocoder;
import android.os.Bundle;

import com.google.inject.Provider;
import com.jalvono.delphi.obu.cloud.AddressBookGeocoder;
import com.jalvono.delphi.obu.cloud.Cloud;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AddressSearchResultsContent;
import com.jalvono.delphi.obu.data.db.location.AddressSearchDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.location.geofence.BDSearchAddressRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.BaiduForwardGeocoderRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.location.SignedInDevice.code;
import static com.jalvono.delphi.obu.domain.interactor.location.SignedInDevice.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Address search through the geocoder of the user's map provider: Baidu's place search and
 * forward geocoder (the stand-in's third-party routes, on the port their URLs name) for the China
 * user, the Android geocoder for a Google user.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAddressRequestsTest {

    /**
     * Set anew by each test, either through signInToBaidu or directly, so every test runs against
     * its own device.
     */
    private SignedInDevice app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Every row of the search results table, with no selection and ordered by _id, so
     * stored.get(0) is the first row written.
     */
    private static List<Map<String, String>> storedResults() {
        return rows(AddressSearchResultsContent.CONTENT_URI, null);
    }

    /**
     * Binds the cloud's default port instead of a random one, because the Baidu routes are reached
     * there. The user info request must run before any search; the assert checks that it leaves
     * the map provider at "Baidu", which picks the Baidu branch.
     */
    private void signInToBaidu() throws Exception {
        app = new SignedInDevice(Cloud.DEFAULT_PORT, "chinadriver", "Route#2024");
        app.run(app.requests.getUserInfo("1101"));
        assertEquals("Baidu", app.device.inject(UserConfigurationManager.class).getMapProvider());
    }

    @Test
    public void baiduPlaceSearchAroundThePointIsStored() throws Exception {
        signInToBaidu();

        // A point plus a limit of 1 yields one hit, counted in EXTRA_RESULT_COUNT and stored as
        // exactly one row.
        Bundle result = app.run(app.requests.searchLocationByAddress("huangpu", 1, new LatLon(31.2270, 121.4920)));

        assertEquals(200, code(result));
        assertEquals(1, result.getInt(SearchAddressProcessor.EXTRA_RESULT_COUNT));
        List<Map<String, String>> stored = storedResults();
        assertEquals(1, stored.size());
        assertEquals("Yu Garden", stored.get(0).get("name"));
        assertEquals("Anren St 218, Huangpu, Shanghai, Shanghai", stored.get(0).get("address"));
        // Coordinates come back from the cursor as text, so they are parsed and compared within
        // 1e-9.
        assertEquals(31.2272, Double.parseDouble(stored.get(0).get("latitude")), 1e-9);
    }

    @Test
    public void withoutAPointBaidusForwardGeocoderAnswersAndNothingFoundClearsTheResults() throws Exception {
        signInToBaidu();

        Bundle found = app.run(app.requests.searchLocationByAddress("People's Square", 5, null));
        // The rows are read before the second search, because that search finds nothing and leaves
        // the table empty: a new search replaces the old results rather than adding to them.
        List<Map<String, String>> stored = storedResults();
        Bundle nothing = app.run(app.requests.searchLocationByAddress("Nowhere Lane", 5, new LatLon(31.2, 121.4)));

        assertEquals(200, code(found));
        assertEquals(1, stored.size());
        assertEquals("People's Square", stored.get(0).get("name"));
        assertEquals("Renmin Ave 120, Huangpu, Shanghai, Shanghai", stored.get(0).get("address"));
        // Finding nothing is still a 200 with a count of 0, not an error.
        assertEquals(200, code(nothing));
        assertEquals(0, nothing.getInt(SearchAddressProcessor.EXTRA_RESULT_COUNT));
        assertEquals(0, storedResults().size());
    }

    /**
     * Builds SearchAddressProcessor by hand so the Geocoder handed out by the Provider is the one
     * the test configured. The map provider is set to Google first so the processor takes the
     * Android geocoder path. The request bundle carries only the address and limit extras. process
     * runs synchronously, and the bundle it returns is the result.
     */
    private Bundle searchWithAndroidGeocoder(final Geocoder geocoder, String query, int limit) {
        app.device.inject(UserConfigurationManager.class).setMapProvider("Google");
        SearchAddressProcessor processor = new SearchAddressProcessor(
                app.device.inject(UserConfigurationManager.class),
                new Provider<Geocoder>() {
                    @Override
                    public Geocoder get() {
                        return geocoder;
                    }
                },
                app.device.inject(BDSearchAddressRestMethodFactory.class),
                app.device.inject(BaiduForwardGeocoderRestMethodFactory.class),
                app.device.inject(AddressSearchDBWriter.class));
        Bundle request = new Bundle();
        request.putString("com.jalvono.delphi.obu.extra.address", query);
        request.putInt("com.jalvono.delphi.obu.extra.limit", limit);
        return processor.process(request, new ResultOnlyRequestProcessorCallback());
    }

    /**
     * The AddressBookGeocoder shadow replaces the Android geocoder for this test only. It is fed
     * from the cloud's store before the user info request runs.
     */
    @Test
    @Config(shadows = AddressBookGeocoder.class)
    public void googleUsersSearchWithTheDevicesGeocoderUpToTheLimit() throws Exception {
        app = new SignedInDevice("driver1", "Drive#2024");
        AddressBookGeocoder.answerFrom(app.device.cloud.store());
        app.run(app.requests.getUserInfo("1001"));

        // With a limit of 1, exactly one row is stored.
        Bundle result = app.run(app.requests.searchLocationByAddress("woodward ave", 1, null));

        assertEquals(200, code(result));
        List<Map<String, String>> stored = storedResults();
        assertEquals(1, stored.size());
        assertEquals("Detroit Institute of Arts", stored.get(0).get("name"));
        assertEquals("5200 Woodward Ave, Detroit, MI", stored.get(0).get("address"));
        assertEquals(42.3594, Double.parseDouble(stored.get(0).get("latitude")), 1e-9);
    }

    @Test
    public void aFailingGeocoderIsAConnectionFailure() throws Exception {
        // No user info request is needed here, since searchWithAndroidGeocoder sets the map
        // provider itself.
        app = new SignedInDevice("driver1", "Drive#2024");
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication(), Locale.US);
        // Robolectric's shadow makes this real Geocoder fail with the given message.
        shadowOf(geocoder).setErrorMessage("Service not available");

        Bundle result = searchWithAndroidGeocoder(geocoder, "woodward ave", 5);

        // A geocoder failure is reported as code 0, with the geocoder's own message passed through
        // and the error extra set to -2.
        assertEquals(0, code(result));
        assertEquals("Service not available", SignedInDevice.message(result));
        assertEquals(-2, result.getInt("com.jalvono.android.extras.error"));
    }
}
