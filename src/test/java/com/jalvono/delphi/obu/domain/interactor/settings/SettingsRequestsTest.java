/*
 * Runs the vehicle alert configuration requests and the OBU hotspot requests for a signed-in user.
 * Each test lists or fetches first, so local rows exist, and then changes them. A change is
 * checked in the cloud's records, in the local tables, and in the inProgress flag, which must be
 * back at 0 once a request has finished, whether it succeeded or was refused.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.HotspotClientsContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.HotspotConfigContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationNotificationContent;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.code;
import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The vehicle alert configuration requests (driver1's vehicle 3001) and the OBU hotspot requests
 * (regular's premium OBU 5002, hotspot on with two clients) against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRequestsTest {

    private SignedInApp app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Vehicle 3001's alert configuration rows, ordered by _id.
     */
    private static List<Map<String, String>> storedConfigurations() {
        return rows(VehicleAlertConfigurationContent.CONTENT_URI, "vehicleId = ?", "3001");
    }

    /**
     * A SPEED configuration with a single limitValue setting, built for the set request.
     */
    private static VehicleAlertConfiguration speed(boolean enabled, String limit) {
        VehicleAlertConfiguration configuration = new VehicleAlertConfiguration();
        configuration.id = "SPEED";
        configuration.enabled = enabled;
        configuration.tableId = 1;
        configuration.vehicleAlertConfigurationSettingList = new ArrayList<VehicleAlertConfigurationSetting>();
        configuration.vehicleAlertConfigurationSettingList.add(new VehicleAlertConfigurationSetting("limitValue", limit));
        return configuration;
    }

    @Test
    public void alertConfigurationsAreStoredAndOneIsChangedWithItsEmailNotification() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
        Bundle listed = app.run(app.requests.getVehicleAlertConfigurations("3001", "1001"));
        // Listing stores three configurations. The count is checked here so the later count of
        // three shows the change replaced a row instead of adding one.
        assertEquals(3, storedConfigurations().size());

        Bundle changed = app.run(app.requests.setVehicleAlertConfiguration("3001", "1001", speed(false, "80"), false));

        assertEquals(200, code(listed));
        assertEquals(200, code(changed));
        // The cloud keeps the setting as sent: the first setting's value is "80".
        JsonObject atCloud = app.cloud().where("vehicleAlertConfigurations", "id", "SPEED").get(0);
        assertEquals("80", Json.str(Json.arr(atCloud, "vehicleAlertConfigurationSettingList").get(0).getAsJsonObject(), "value"));
        List<Map<String, String>> stored = storedConfigurations();
        assertEquals(3, stored.size());
        // SPEED is the third row by _id.
        Map<String, String> speed = stored.get(2);
        assertEquals("SPEED", speed.get("alertTypeId"));
        assertEquals("0", speed.get("enabled"));
        assertEquals("0", speed.get("inProgress"));
        List<Map<String, String>> notifications = rows(VehicleAlertConfigurationNotificationContent.CONTENT_URI,
                "vehicleAlertConfigurationId = ?", speed.get("_id"));
        assertEquals(1, notifications.size());
        assertEquals("email", notifications.get(0).get("type"));
        // The false passed as the last argument of the set request is stored as the email
        // notification's value "false".
        assertEquals("false", notifications.get(0).get("value"));
    }

    @Test
    public void aRefusedAlertConfigurationGoesBackToItsStoredState() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
        app.run(app.requests.getVehicleAlertConfigurations("3001", "1001"));

        // A limit of -5 is refused with 400. The local row keeps enabled "1" from the listing,
        // even though the request sent false.
        Bundle refused = app.run(app.requests.setVehicleAlertConfiguration("3001", "1001", speed(false, "-5"), null));

        assertEquals(400, code(refused));
        Map<String, String> speed = rows(VehicleAlertConfigurationContent.CONTENT_URI, "alertTypeId = ?", "SPEED").get(0);
        assertEquals("1", speed.get("enabled"));
        assertEquals("0", speed.get("inProgress"));
    }

    @Test
    public void theHotspotConfigurationAndItsClientsAreStoredAndItsPartsChanged() throws Exception {
        app = new SignedInApp("regular", "Back#2024");
        // Order matters: rename, then a key change with the wrong current key, then switching the
        // hotspot off with an auto shut-off time of 15.
        Bundle config = app.run(app.requests.getObuHotspotConfig("1002", "5002"));
        Bundle clients = app.run(app.requests.getHotspotClients("1002", "5002", null, null));
        Bundle renamed = app.run(app.requests.setObuHotspotConfig("1002", "5002", true, false, "Corolla", null, null, 0, 0, 0));
        Bundle mismatch = app.run(app.requests.setObuHotspotConfig("1002", "5002", true, null, null, "other-key-1", "new-key-123", 0, 0, 0));
        Bundle off = app.run(app.requests.setObuHotspotConfig("1002", "5002", false, null, null, null, null, 0, 15, 0));

        assertEquals(200, code(config));
        assertEquals(200, code(clients));
        assertEquals(200, code(renamed));
        assertEquals(400, code(mismatch));
        assertEquals(200, code(off));
        // The two clients fetched stay stored after the later changes.
        assertEquals(2, rows(HotspotClientsContent.CONTENT_URI, "obuId = ?", "5002").size());
        Map<String, String> stored = rows(HotspotConfigContent.CONTENT_URI, "obuId = ?", "5002").get(0);
        assertEquals("Corolla", stored.get("hotSpotSSIDName"));
        // Hotspot flags are stored as "true"/"false" text, not the "0"/"1" of the alert
        // configuration rows.
        assertEquals("false", stored.get("hotSpotSSIDBroadcastFlag"));
        assertEquals("DISABLED", stored.get("hotSpotMode"));
        assertEquals("15", stored.get("autoShutOffTime"));
        // The cloud's password is unchanged, so the refused key change altered nothing.
        assertEquals("corolla-2018-wifi", Json.str(Json.obj(app.cloud().find("hotspots", "obuID", "5002"),
                "obuHotSpotNetworkKey"), "password"));
        // Switching off changes the OBU's hotspot mode in the cloud as well as in the local row.
        assertEquals("DISABLED", Json.str(app.cloud().find("obus", "obuID", "5002"), "hotspotMode"));
    }

    @Test
    public void anObuWithoutAHotspotHasNoConfiguration() throws Exception {
        app = new SignedInApp("regular", "Back#2024");

        Bundle result = app.run(app.requests.getObuHotspotConfig("1002", "5003"));

        assertEquals(409, code(result));
        // With a 409, nothing is stored, so the hotspot table stays empty as a whole.
        assertTrue(rows(HotspotConfigContent.CONTENT_URI, null).isEmpty());
    }
}
