/*
 * Checks the settings writers through the content provider. Alert configurations are saved with
 * their settings, which point to the parent row id, and with their notifications. The enabled and
 * in-progress flags can be updated, and clearing a vehicle removes the children along with the
 * parents. The alert catalog reader falls back to a marker version when the table is empty. The
 * user profile writer and the SSO token writer share one row per user and leave each other's
 * columns intact.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertCatalogContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserProfileInfoContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationNotificationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationSettingContent;
import com.jalvono.delphi.obu.data.db.status.IvoxSSOTokenDBWriter;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationNotification;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationSetting;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings writers: vehicle alert configurations with their settings and notifications, the
 * alert catalog, and the user profile with its SSO token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsWritersTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Robolectric gives every test a fresh application, so the tables start empty.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void alertConfigurationsKeepTheirChildrenAndLoseThemWhenCleared() {
        VehicleAlertConfigurationDBWriter writer = new VehicleAlertConfigurationDBWriter(resolver);
        // Each configuration carries one setting and one notification, so two parents give two
        // rows of each.
        writer.save("11", configurations(configuration("SPEED", "limit", "120"), configuration("FUELLOW", "level", "10")));

        Cursor parent = resolver.query(VehicleAlertConfigurationContent.CONTENT_URI, null, "alertTypeId = ?",
                new String[]{"SPEED"}, null);
        parent.moveToFirst();
        // The parent's row id, which the setting row must reference in
        // vehicleAlertConfigurationId.
        long parentId = parent.getLong(parent.getColumnIndex("_id"));
        parent.close();
        Cursor setting = resolver.query(VehicleAlertConfigurationSettingContent.CONTENT_URI, null, "key = ?",
                new String[]{"limit"}, null);
        setting.moveToFirst();
        assertEquals(parentId, setting.getLong(setting.getColumnIndex("vehicleAlertConfigurationId")));
        assertEquals("120", setting.getString(setting.getColumnIndex("value")));
        setting.close();
        assertEquals(2, count(VehicleAlertConfigurationNotificationContent.CONTENT_URI));

        // Disables SPEED and marks it in progress; the enabled and inProgress columns read back as
        // 0 and 1.
        writer.updateEnableAbility("11", "SPEED", false, 3, true);
        Cursor updated = resolver.query(VehicleAlertConfigurationContent.CONTENT_URI, null, "alertTypeId = ?",
                new String[]{"SPEED"}, null);
        updated.moveToFirst();
        assertEquals(0, updated.getInt(updated.getColumnIndex("enabled")));
        assertEquals(1, updated.getInt(updated.getColumnIndex("inProgress")));
        updated.close();

        // A new writer instance, so nothing held by the first one carries over.
        VehicleAlertConfigurationDBWriter next = new VehicleAlertConfigurationDBWriter(resolver);
        // Clearing vehicle "11" must remove the parents together with their settings and
        // notifications; the counts below include none of the earlier rows.
        next.clearAllConfigurations("11");
        VehicleAlertConfiguration withoutSettings = configuration("GEOFENCE", "zone", "4");
        // A null settings list must be accepted and give no setting rows, while the notification
        // is still stored.
        withoutSettings.vehicleAlertConfigurationSettingList = null;
        next.save("11", configurations(withoutSettings));
        assertEquals(1, count(VehicleAlertConfigurationContent.CONTENT_URI));
        assertEquals(0, count(VehicleAlertConfigurationSettingContent.CONTENT_URI));
        assertEquals(1, count(VehicleAlertConfigurationNotificationContent.CONTENT_URI));
    }

    @Test
    public void aSecondSaveOnTheSameWriterStoresOnlyItsOwnConfigurations() {
        VehicleAlertConfigurationDBWriter writer = new VehicleAlertConfigurationDBWriter(resolver);
        // Two saves for different vehicles on one writer; one parent and one setting each shows
        // that the second save did not repeat the first save's rows.
        writer.save("11", configurations(configuration("SPEED", "limit", "120")));
        writer.save("12", configurations(configuration("FUELLOW", "level", "10")));

        assertEquals(2, count(VehicleAlertConfigurationContent.CONTENT_URI));
        assertEquals(2, count(VehicleAlertConfigurationSettingContent.CONTENT_URI));
    }

    @Test
    public void alertCatalogIsTheStoredRowOrNoCatalog() {
        VehicleAlertConfigurationDBWriter writer = new VehicleAlertConfigurationDBWriter(resolver);
        // With no catalog row, the reader returns a catalog whose version is Integer.MIN_VALUE
        // rather than null.
        assertEquals(Integer.MIN_VALUE, writer.getAlertCatalog().catalogVersion);
        // Inserted straight through the resolver, without any writer.
        resolver.insert(AlertCatalogContent.CONTENT_URI, AlertCatalogContent.getContentValues(6, "fr"));
        AlertCatalog catalog = writer.getAlertCatalog();
        assertEquals(6, catalog.catalogVersion);
        assertEquals("fr", catalog.locale);
    }

    @Test
    public void profileFlagsAndTokenAreStoredPerUser() {
        // With no profile row yet, the readers give false and null.
        assertFalse(UserProfileInfoContent.isEulaAccepted(profileCursor()));
        assertNull(UserProfileInfoContent.getDriverScore(profileCursor()));

        UserProfileInfo profile = new UserProfileInfo();
        profile.userId = 7;
        profile.eulaAgreed = true;
        profile.passwordReset = true;
        profile.driverScore = "87";
        UserProfileInfoDBWriter writer = new UserProfileInfoDBWriter(resolver);
        writer.updateUserProfileInfo(profile);
        UserProfileInfo token = new UserProfileInfo();
        // Only the token is set; saving it under user "7" must land on the same row as the
        // profile.
        token.ivoxSSOToken = "sso-1";
        new IvoxSSOTokenDBWriter(resolver).save("7", token);
        // The second update clears passwordReset and driverScore; the asserts show that the null
        // score keeps "87" and that the token survives.
        profile.passwordReset = false;
        profile.driverScore = null;
        writer.updateUserProfileInfo(profile);

        // The profile, the token and the second profile write all target one row.
        assertEquals(1, count(UserProfileInfoContent.CONTENT_URI));
        Cursor cursor = profileCursor();
        assertTrue(UserProfileInfoContent.isEulaAccepted(cursor));
        assertFalse(UserProfileInfoContent.isPasswordUpdateRequired(cursor));
        assertFalse(UserProfileInfoContent.isFirstTimeCredentialUpdateCompleted(cursor));
        assertEquals("87", UserProfileInfoContent.getDriverScore(cursor));
        assertEquals("sso-1", cursor.getString(cursor.getColumnIndex("ivoxSSOToken")));
        cursor.close();
    }

    /**
     * Fresh cursor on user "7"'s profile row with the content class's projection; the readers
     * above each get their own cursor.
     */
    private Cursor profileCursor() {
        return resolver.query(UserProfileInfoContent.CONTENT_URI, UserProfileInfoContent.CONTENT_PROJECTION,
                "userId = ?", new String[]{"7"}, null);
    }

    private static VehicleAlertConfigurations configurations(VehicleAlertConfiguration... list) {
        VehicleAlertConfigurations configurations = new VehicleAlertConfigurations();
        configurations.vehicleAlertConfigurationList = new ArrayList<VehicleAlertConfiguration>();
        Collections.addAll(configurations.vehicleAlertConfigurationList, list);
        return configurations;
    }

    /**
     * tableId is fixed at 1 and the notification is always the same EMAIL entry; only the type id
     * and the setting key and value vary.
     */
    private static VehicleAlertConfiguration configuration(String typeId, String key, String value) {
        VehicleAlertConfiguration configuration = new VehicleAlertConfiguration();
        configuration.id = typeId;
        configuration.enabled = true;
        configuration.tableId = 1;
        configuration.vehicleAlertConfigurationSettingList = Collections.singletonList(
                new VehicleAlertConfigurationSetting(key, value));
        configuration.vehicleAlertConfigurationNotificationList = Collections.singletonList(
                new VehicleAlertConfigurationNotification("EMAIL", "driver@example.com"));
        return configuration;
    }

    /**
     * Counts every row at the URI and closes the cursor in finally, even if getCount throws.
     */
    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
