/*
 * Runs the signed-in app under Robolectric with a Device and checks the main screen through three
 * channels. The first is the scripts the web view runs, which the RecordingWebView shadow records
 * into a static list. The second is rows read back from the content provider with rows(), and the
 * third is the requests the Device's cloud logs in served(). Most tests sign in through signIn,
 * which launches the splash screen, posts the login as the page would and waits for the
 * dashboard's scripts. Waiting is done by polling: run the device until idle, look, sleep 50 ms,
 * for at most 100 rounds.
 */
package com.jalvono.delphi.obu.ui.status;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.Device.RecordingWebView;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Cloud;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;

import roboguice.RoboGuice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a user of two vehicles ("regular") meets it after signing in: the dashboard
 * of the current vehicle, the vehicle picker, the snapshot menu item, the odometer, the static map
 * and address, and the navigation drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainScreenTest {

    /**
     * Set by signIn so that tearDown can stop the device even when a test fails midway.
     */
    private Device device;

    @After
    public void tearDown() {
        // The script list is static, so without clearing, one test's scripts could satisfy another
        // test's waits.
        RecordingWebView.scripts.clear();
        if (device != null) {
            device.stop();
        }
    }

    /** Signs in from the launcher and shows the dashboard page as the web view would load it. */
    private VehicleStatusActivity signIn(int port) throws Exception {
        return signIn(new Device(port));
    }

    private VehicleStatusActivity signIn(Device device) throws Exception {
        // The device is kept in the field before launching, so tearDown reaches it even if sign-in
        // itself fails.
        this.device = device;
        // MAIN with the LAUNCHER category is the intent a home screen sends, so the splash screen
        // starts as on a normal app launch.
        device.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The login reaches the app through the "Android" object the page calls, with the
        // credentials as a JSON string.
        device.callPage("Android", "login", "{\"username\":\"regular\",\"password\":\"Back#2024\"}");
        // The cast expects sign-in to end with the vehicle status activity on top; any other
        // activity throws ClassCastException here.
        VehicleStatusActivity main = (VehicleStatusActivity) device.top();
        // setEcoDriveVisible( is taken as the sign that the dashboard page has been filled, so
        // callers start from a loaded page.
        waitForScript("setEcoDriveVisible(");
        return main;
    }

    /** Runs the app until a script starting so has run in the page. */
    private String waitForScript(String start) {
        // At most 100 rounds of idling plus a 50 ms sleep, so about five seconds of sleeping in
        // all before giving up.
        for (int i = 0; i < 100; i++) {
            device.runUntilIdle();
            // The scan holds the list's lock, so additions made under the same lock cannot change
            // the list during iteration.
            synchronized (RecordingWebView.scripts) {
                for (String script : RecordingWebView.scripts) {
                    // The first match in recorded order wins, so an older script with the same
                    // prefix is returned; this is why tests clear the list before an action.
                    if (script.startsWith(start)) {
                        return script;
                    }
                }
            }
            sleep();
        }
        // The message lists every recorded script, to show what ran instead.
        throw new AssertionError("no " + start + " in " + RecordingWebView.scripts);
    }

    private static BaseCarStatusFragment dashboard(VehicleStatusActivity main) {
        // The dashboard is whatever fragment fills the content container; the cast fails if
        // another screen is shown there.
        return (BaseCarStatusFragment) main.getSupportFragmentManager().findFragmentById(R.id.obu__fragment_content);
    }

    private static String currentVehicleId() {
        // The vehicle reference that user 1002 has selected; get(0) throws if none is selected.
        return rows(DelphiObuContent.VehicleReferenceContent.CONTENT_URI, "userId = ? AND selected = 1", "1002")
                .get(0).get("vehicleId");
    }

    private static Map<String, String> snapshotRow(String vehicleId) {
        // Only the first snapshot request row of the vehicle is read.
        return rows(DelphiObuContent.SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", vehicleId).get(0);
    }

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it; the polling loop goes on
            // regardless.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void afterSignInTheMainScreenShowsTheCurrentVehicle() throws Exception {
        VehicleStatusActivity main = signIn(0);

        assertEquals(currentVehicleId(), dashboard(main).getVehicleId());
        ActionBar actionBar = main.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
        assertEquals(2, actionBar.getNavigationItemCount());
        // Reads the HTML last passed to loadDataWithBaseURL on the first web view found in the
        // window.
        String page = shadowOf(Device.find(main.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        // The page holds the dashboard's localized heading, and no $obu__ token remains, so every
        // placeholder was substituted.
        assertTrue(page, page.contains(string(R.string.obu__page_dashboard_vehicleStatus)));
        assertFalse(page, page.contains("$obu__"));
        // The loaders filled the page; the stored map size is unknown, so the page is asked for it.
        waitForScript("setVehicleEngineStatus(");
        // regular may view the driver score.
        waitForScript("setDriverScore(");
        assertTrue(waitForScript("setRefreshedTimestamp(").contains("refreshedDate"));
        waitForScript("setMapImageDimensions()");
        assertEquals("setEcoDriveVisible(true)", waitForScript("setEcoDriveVisible("));
        // The alerts given to the page carry their vehicle's id.
        assertTrue(waitForScript("setAlertTripHealth([{\"vehicleId\"").startsWith("setAlertTripHealth([{\"vehicleId\":" + currentVehicleId() + ","));
    }

    @Test
    public void driverScoreSignOnKeyHasAtLeast2048Bits() throws Exception {
        // The manager comes from the application's RoboGuice injector, so the key checked is the
        // one injected into the app.
        IvoxDriverScoreManager manager = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IvoxDriverScoreManager.class);
        byte[] encoded = Base64.decode(manager.getRsaPublicKeyBase64(), Base64.DEFAULT);
        // The decoded bytes are read as an X.509 public key; the RSA modulus's bit length is the
        // key size, e.g. 2048 for a 2048-bit key.
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        assertTrue(key.getModulus().bitLength() >= 2048);
    }

    @Test
    public void choosingTheOtherVehicleInThePickerMakesItCurrentAndShowsIt() throws Exception {
        VehicleStatusActivity main = signIn(0);
        String first = currentVehicleId();
        // With exactly two items, which the first test asserts, 1 - index picks the other one: 0
        // gives 1 and 1 gives 0.
        int other = 1 - main.getSupportActionBar().getSelectedNavigationIndex();

        // Calls the navigation listener directly, with the position doubling as the item id.
        main.onNavigationItemSelected(other, other);
        // Polls until the dashboard shows a vehicle other than the first, for at most 100 rounds;
        // a timeout shows up as a failing assert below.
        for (int i = 0; i < 100 && first.equals(dashboard(main).getVehicleId()); i++) {
            device.runUntilIdle();
            sleep();
        }

        assertNotEquals(first, currentVehicleId());
        assertEquals(currentVehicleId(), dashboard(main).getVehicleId());
        // The picker's selection follows the change as well.
        assertEquals(other, main.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void snapshotStoresTheVehicleDataUpdatesThePageAndSaysSo() throws Exception {
        VehicleStatusActivity main = signIn(0);
        String vehicleId = currentVehicleId();
        // Cleared so that the wait below only sees scripts produced after the snapshot click.
        RecordingWebView.scripts.clear();

        shadowOf(main).clickMenuItem(R.id.obu__basecar_menuitem_take_snapshot);
        // setVehicleEngineStatus( is the sign that the page was refreshed with the snapshot's
        // data.
        waitForScript("setVehicleEngineStatus(");
        // One more idle pass runs work queued after that script before the rows and toast are
        // read.
        device.runUntilIdle();

        assertEquals("200", snapshotRow(vehicleId).get("statusCode"));
        // The message was shown once and is used up.
        assertEquals(string(R.string.obu__dialog_common_dataRefreshSuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(null, snapshotRow(vehicleId).get("statusMessage"));
        // Status data for the vehicle was stored by the snapshot.
        assertFalse(rows(DelphiObuContent.VehicleStatusContent.CONTENT_URI, "vehicleId = ?", vehicleId).isEmpty());
    }

    @Test
    public void snapshotThatFailsShowsItsMessageInADialog() throws Exception {
        VehicleStatusActivity main = signIn(0);
        String vehicleId = currentVehicleId();
        // The cloud no longer knows the vehicle.
        device.cloud.store().removeWhere("vehicles", "vehicleID", vehicleId);

        shadowOf(main).clickMenuItem(R.id.obu__basecar_menuitem_take_snapshot);
        // Polls for the dialog by its fragment tag, for at most 100 rounds.
        for (int i = 0; i < 100 && main.getSupportFragmentManager().findFragmentByTag("SNAPSHOT_STATUS_DIALOG") == null; i++) {
            device.runUntilIdle();
            sleep();
        }

        // The cloud's not-found answer is kept as the request row's status code.
        assertEquals("404", snapshotRow(vehicleId).get("statusCode"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SNAPSHOT_STATUS_DIALOG") != null);
    }

    @Test
    public void premiumObuAndItsHotspotShowForCommuterNotForABasicObu() throws Exception {
        VehicleStatusActivity main = signIn(0);
        // Commuter's OBU 5002 is of a premium type in the cloud, its hotspot on.
        assertTrue(waitForScript("setPremiumObu(").contains("\"obuId\":\"5002\""));
        assertTrue(waitForScript("setWifiHotspotStatus(").contains("\"wifiHotspotEnabled\":true"));

        // Spare's OBU 5003 is a basic one.
        String first = currentVehicleId();
        int other = 1 - main.getSupportActionBar().getSelectedNavigationIndex();
        // Cleared so that the check below covers only scripts from the second vehicle's dashboard.
        RecordingWebView.scripts.clear();
        main.onNavigationItemSelected(other, other);
        for (int i = 0; i < 100 && first.equals(dashboard(main).getVehicleId()); i++) {
            device.runUntilIdle();
            sleep();
        }
        // Waits for the second dashboard to be filled, then idles once more so a late
        // setPremiumObu would be recorded before the check.
        waitForScript("setEcoDriveVisible(");
        device.runUntilIdle();

        // The recorded scripts are the failure message, to show what ran.
        assertFalse(RecordingWebView.scripts.toString(), RecordingWebView.scripts.toString().contains("setPremiumObu("));
    }

    @Test
    public void snapshotTheObuDoesNotAnswerSaysWhy() throws Exception {
        VehicleStatusActivity main = signIn(0);
        // Marks OBU 5002 offline in the cloud store; the served log then shows the snapshot
        // answered with 504.
        device.cloud.store().find("obus", "obuID", "5002").addProperty("online", false);
        RecordingWebView.scripts.clear();

        shadowOf(main).clickMenuItem(R.id.obu__basecar_menuitem_take_snapshot);
        waitForScript("setVehicleEngineStatus(");
        device.runUntilIdle();

        assertTrue(device.cloud.served().toString().contains("-> 504"));
        // The toast gives the app's service error text rather than the raw status.
        assertEquals(string(R.string.obu__error_mobileServiceErrorDescription), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snapshotOfflineOnlySaysThereIsNoConnection() throws Exception {
        VehicleStatusActivity main = signIn(0);
        // Counts the requests served so far, to show later that the click sent none.
        int served = device.cloud.served().size();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        shadowOf(main).clickMenuItem(R.id.obu__basecar_menuitem_take_snapshot);
        device.runUntilIdle();

        assertEquals(string(R.string.obu__error_noConnectionDialog), ShadowToast.getTextOfLatestToast());
        // An unchanged count means the offline check stopped the snapshot before any request.
        assertEquals(served, device.cloud.served().size());
    }

    @Test
    public void odometerSetOnItsScreenReachesTheCloudAndTheDashboard() throws Exception {
        VehicleStatusActivity main = signIn(0);
        String vehicleId = currentVehicleId();
        // The page asks to edit the odometer with its current reading, which opens the setting
        // screen with that reading filled in.
        device.callPage("Android", "setOdometerValue", "{\"odometerMiles\":48211}");
        OdometerSettingActivity odometer = (OdometerSettingActivity) device.top();
        EditText field = (EditText) odometer.findViewById(R.id.obu__odometer_value);
        assertEquals("48211", field.getText().toString());

        // A value that is not a whole number is refused on the spot.
        field.setText("48 211");
        odometer.findViewById(R.id.obu__odometer_save).performClick();
        device.runUntilIdle();
        // The refusal leaves an error on the field and keeps the screen open.
        assertTrue(field.getError() != null);
        assertFalse(odometer.isFinishing());

        // Cleared before saving so that the wait below finds the script carrying the new reading.
        RecordingWebView.scripts.clear();
        field.setText("50000");
        odometer.findViewById(R.id.obu__odometer_save).performClick();
        device.runUntilIdle();

        // A valid save closes the screen, stores 50000 as a decimal and sends it to the page as
        // 50000.0.
        assertTrue(odometer.isFinishing());
        assertEquals(50000.0, Double.parseDouble(rows(DelphiObuContent.VehicleStatusContent.CONTENT_URI, "vehicleId = ?",
                vehicleId).get(0).get("odometer")), 0);
        assertTrue(waitForScript("setVehicleEngineStatus(").contains("\"odometerMiles\":50000.0"));
    }

    @Test
    public void pageSizeBringsAStaticMapAndTheLocationItsAddress() throws Exception {
        // The static map service is a third-party URL of the stand-in's default port.
        VehicleStatusActivity main = signIn(Cloud.DEFAULT_PORT);
        String vehicleId = currentVehicleId();
        Map<String, String> location = rows(DelphiObuContent.VehicleLocationContent.CONTENT_URI, "vehicleId = ?", vehicleId).get(0);

        // The page reports its map size, 320 by 180, which leads to the static map and address for
        // the vehicle's stored location.
        device.callPage("Android", "setMapImageDimensions", "{\"width\":320,\"height\":180}");

        // The map reaches the page as a file: URL rather than a remote one.
        assertTrue(waitForScript("setMapUrl(").contains("file:"));
        Map<String, String> map = rows(DelphiObuContent.VehicleStaticMapContent.CONTENT_URI, "vehicleId = ?", vehicleId).get(0);
        // The map row was made for the stored location's latitude, and the address row below for
        // its longitude.
        assertEquals(location.get("latitude"), map.get("latitude"));
        Map<String, String> address = rows(DelphiObuContent.VehicleAddressContent.CONTENT_URI, "vehicleId = ?", vehicleId).get(0);
        assertEquals(location.get("longitude"), address.get("longitude"));
        waitForScript("setVehicleAddress({");
        // The next dashboard asks no more: the size is stored.
        assertEquals(320, device.inject(UserConfigurationManager.class).getStaticMapDimensions().width);
    }

    @Test
    public void drawerListsTheScreensTheUserMayOpenAndLogsOut() throws Exception {
        // Built directly so that the cloud user can be changed before sign-in.
        Device device = new Device();
        JsonObject noKeyfob = new JsonObject();
        noKeyfob.addProperty("Name", "ACCESS_KEYFOB");
        noKeyfob.addProperty("Enabled", false);
        // Adds a disabled ACCESS_KEYFOB permission to user 1002 in the cloud store before sign-in.
        device.cloud.store().user(1002).getAsJsonArray("Permissions").add(noKeyfob);
        VehicleStatusActivity main = signIn(device);
        ListView drawer = (ListView) main.findViewById(R.id.obu__navdrawer_list);

        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            entries.add(((TextView) drawer.getAdapter().getView(i, null, drawer)).getText().toString());
        }
        // The drawer must list exactly these eight entries in this order, with logout last.
        assertEquals(Arrays.asList(string(R.string.obu__navdrawer_dashboard), string(R.string.obu__navdrawer_location),
                string(R.string.obu__navdrawer_recentTrips), string(R.string.obu__navdrawer_health),
                string(R.string.obu__navdrawer_alerts), string(R.string.obu__navdrawer_ecoDrive),
                string(R.string.obu__navdrawer_settings), string(R.string.obu__navdrawer_logout)), entries);
        // The dashboard entry is checked as the open screen.
        assertTrue(drawer.isItemChecked(0));

        // Logout is the last entry: index 7 of 8.
        int logout = entries.size() - 1;
        // Clicks through the list view so that its item click listener handles the tap.
        drawer.performItemClick(drawer.getAdapter().getView(logout, null, drawer), logout, logout);
        device.runUntilIdle();

        assertEquals(LoginActivity.class, device.top().getClass());
        // Logging out also leaves the stored session invalid.
        assertFalse(device.inject(SessionPersistance.class).isValid());
    }
}
