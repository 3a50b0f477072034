/*
 * Runs driver1's account requests: credential changes, adding and removing OBUs, vehicle
 * identification, the OBU Bluetooth switch and the locale list. Each test compares the result
 * codes with the cloud's records and with the local content rows. Several tests seed local or
 * cloud state first, so the effect of the request on that state can be seen.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.content.ContentValues;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeyfobSupportedCommandsContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserProfileInfoContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleContent;
import com.jalvono.delphi.obu.data.db.settings.UserProfileInfoDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.code;
import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account requests of driver1 (vehicle 3001 with OBU 5001) against the cloud stand-in:
 * credentials, OBUs, vehicle identification, the OBU's Bluetooth switch and the supported locales.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    private SignedInApp app;

    /**
     * Every test starts signed in as driver1 on a fresh device.
     */
    @Before
    public void signIn() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * The local profile row of user 1001. get(0) throws if no such row has been stored.
     */
    private Map<String, String> storedProfile() {
        return rows(UserProfileInfoContent.CONTENT_URI, "userId = ?", "1001").get(0);
    }

    @Test
    public void aFirstTimeCredentialUpdateChangesThePasswordAndCompletesTheUpdate() {
        // Marks a pending password reset locally, so the test can check that only a successful
        // update clears it.
        UserProfileInfo profile = new UserProfileInfo();
        profile.userId = 1001;
        profile.passwordReset = true;
        app.device.inject(UserProfileInfoDBWriter.class).updateUserProfileInfo(profile);

        Bundle wrongPassword = app.run(app.requests.setUserCredential("1001",
                new UserCredential("dana", "not-mine", "Fresh#2025"), true));
        // Checked between the two requests: a wrong current password leaves the flag set.
        assertEquals("1", storedProfile().get("passwordReset"));
        Bundle result = app.run(app.requests.setUserCredential("1001",
                new UserCredential("dana", "Drive#2024", "Fresh#2025"), true));

        assertEquals(400, code(wrongPassword));
        assertEquals(200, code(result));
        assertEquals("Fresh#2025", Json.str(app.cloud().user(1001), "password"));
        assertEquals("dana", Json.str(app.cloud().user(1001), "userName"));
        // Profile flags are stored as "0"/"1". A successful first-time update clears the reset
        // flag and sets the completion flag.
        assertEquals("0", storedProfile().get("passwordReset"));
        assertEquals("1", storedProfile().get("firstTimeCredentialUpdateComplete"));
    }

    @Test
    public void anEmptyNewPasswordIsNotSent() {
        // An empty new password is refused with 400 even when the current password is correct, and
        // the cloud's password stays unchanged.
        Bundle result = app.run(app.requests.setUserCredential("1001", new UserCredential(null, "Drive#2024", ""), false));

        assertEquals(400, code(result));
        assertEquals("Drive#2024", Json.str(app.cloud().user(1001), "password"));
    }

    @Test
    public void anObuJoinsAndLeavesTheAccountWithItsKeyfobCommands() {
        Obu obu = new Obu();
        obu.obuId = "5009";
        obu.typeId = "OBD-P";
        obu.typeVersion = "2";

        Bundle added = app.run(app.requests.addVdd("1001", obu));
        // The same OBU added a second time clashes with 409.
        Bundle again = app.run(app.requests.addVdd("1001", obu));
        // Fetched before 5001 is deleted, so the assertion below shows that deleting an OBU also
        // removes its stored keyfob commands.
        app.run(app.requests.getKeyfobSupportedCommands("1001", "3001", "5001"));
        Bundle deleted = app.run(app.requests.deleteVdd("5001", null));

        assertEquals(200, code(added));
        assertEquals(409, code(again));
        assertEquals(200, code(deleted));
        List<Map<String, String>> obus = rows(ObuContent.CONTENT_URI, "userId = ?", "1001");
        // Only the added 5009 is left for the user, with its hotspot mode DISABLED. In the cloud,
        // vehicle 3001 no longer has a connected device.
        assertEquals(1, obus.size());
        assertEquals("5009", obus.get(0).get("obuId"));
        assertEquals("DISABLED", obus.get(0).get("hotspotMode"));
        assertEquals(0, rows(KeyfobSupportedCommandsContent.CONTENT_URI, "obuId = ?", "5001").size());
        assertNull(app.cloud().find("vehicles", "vehicleID", 3001).get("connectedDeviceID"));
    }

    @Test
    public void theVehicleIdentificationIsUpdatedUnlessItsVinIsInvalid() {
        ContentValues stored = new ContentValues();
        stored.put("vehicleId", "3001");
        stored.put("nickname", "Blue");
        // A vehicle row is inserted directly so the update has a local row to change.
        RuntimeEnvironment.getApplication().getContentResolver().insert(VehicleContent.CONTENT_URI, stored);
        VehicleIdentification identification = new VehicleIdentification();
        identification.nickname = "Old Blue";
        identification.vin = "1HGCM82633A00435O";
        Bundle badVin = app.run(app.requests.updateVehicleIdentification("3001", identification));
        // The second request carries only the nickname.
        identification.vin = null;

        Bundle result = app.run(app.requests.updateVehicleIdentification("3001", identification));

        assertEquals(400, code(badVin));
        assertEquals(200, code(result));
        Map<String, String> vehicle = rows(VehicleContent.CONTENT_URI, "vehicleId = ?", "3001").get(0);
        assertEquals("Old Blue", vehicle.get("nickname"));
        // The VIN and the configured OBU are not sent by the successful request, so they reach the
        // row from the cloud's answer.
        assertEquals("1HGCM82633A004352", vehicle.get("vin"));
        assertEquals("5001", vehicle.get("configuredObuId"));
    }

    @Test
    public void theObusBluetoothSwitchIsKeptByTheCloud() {
        Bundle off = app.run(app.requests.setBluetoothStatus(new BluetoothDeviceStatus("1001", "5001", false)));
        // 5002 is not one of this user's OBUs, so the request gets 404 and the cloud creates no
        // Bluetooth record for it.
        Bundle otherUsers = app.run(app.requests.setBluetoothStatus(new BluetoothDeviceStatus("1001", "5002", true)));

        assertEquals(200, code(off));
        assertEquals(404, code(otherUsers));
        JsonObject status = app.cloud().find("obuBluetooth", "obuID", "5001");
        // The fallback is true, so the assertion fails both when the field is missing and when it
        // is true.
        assertFalse(Json.bool(status, "bluetoothEnabled", true));
        assertNull(app.cloud().find("obuBluetooth", "obuID", "5002"));
    }

    @Test
    public void theCloudsDefaultLocaleBecomesTheClientDefault() {
        // Moves the cloud's default flag from en-US to fr-FR, so the result shows the client
        // follows the cloud's default.
        app.cloud().find("locales", "locale", "en-US").addProperty("default", false);
        app.cloud().find("locales", "locale", "fr-FR").addProperty("default", true);

        Bundle result = app.run(app.requests.getSupportedLocales());

        assertEquals(200, code(result));
        assertEquals("fr-FR", app.device.inject(AppConfigurationManager.class).retrieveClientDefaultLocale());
        assertTrue(result.getBoolean("com.jalvono.android.extras.statusSuccessful"));
    }
}
