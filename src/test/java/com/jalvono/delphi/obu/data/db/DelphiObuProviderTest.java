/*
 * Tests drive the content provider only through the application's ContentResolver under
 * Robolectric, writing rows with insert, bulkInsert or the DB writer classes and reading them back
 * through plain, join and limited URIs. Each test checks row counts, column values or the URIs the
 * shadow resolver recorded as notified. The resolver field is the only state the tests share. The
 * helpers at the end build content values, count rows and collect notified URIs.
 */
package com.jalvono.delphi.obu.data.db;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.DTCContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuTypeContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuVehicleContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.TripBreadcrumbLocation;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserObuVehicleContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserVehicleInfoLocationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.data.db.status.DTCDBWriter;
import com.jalvono.delphi.obu.data.db.status.DTCDefinitionsDBWriter;
import com.jalvono.delphi.obu.domain.model.settings.ObuVehicleInfo;
import com.jalvono.delphi.obu.domain.model.status.DTCDefinitions;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The provider as the manifest registers it: its database, its join routes, bulk insert, the
 * temporary breadcrumb table, the row limit and the URIs it refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DelphiObuProviderTest {

    /**
     * Set before every test. Because all access goes through it, the shadow resolver records every
     * change notification the provider sends.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Each nested class of DelphiObuContent needs a public static CONTENT_URI, or getField throws
     * and the test fails. Querying it must return a cursor with no rows.
     */
    @Test
    public void createsEveryTableOnFirstUse() throws Exception {
        int tables = 0;
        for (Class<?> type : DelphiObuContent.class.getDeclaredClasses()) {
            Cursor cursor = resolver.query((Uri) type.getField("CONTENT_URI").get(null), null, null, null, null);
            assertNotNull(type.getSimpleName(), cursor);
            assertEquals(type.getSimpleName(), 0, cursor.getCount());
            cursor.close();
            // getMethods also returns inherited public methods, so a createTable a nested class
            // inherits is counted once for every class that inherits it. The expected 44 counts it
            // that way.
            for (Method method : type.getMethods()) {
                tables += method.getName().equals("createTable") ? 1 : 0;
            }
        }
        assertEquals(44, tables);
    }

    @Test
    public void upgradeRecreatesTablesAndClearsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the provider's database file before the provider opens it, at version 7, with an
        // alert table in an old shape holding one row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("DelphiObuProvider.db"), null);
        old.execSQL("CREATE TABLE alert (_id INTEGER PRIMARY KEY, legacy TEXT)");
        old.execSQL("INSERT INTO alert (legacy) VALUES ('old row')");
        old.setVersion(7);
        old.close();

        // This first query makes the provider open that file. No rows back shows the old alert
        // table was replaced, not carried over.
        Cursor cursor = resolver.query(AlertContent.CONTENT_URI, AlertContent.CONTENT_PROJECTION, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        // The upgrade must also start LoginActivity with clearSession set. If no activity was
        // started this returns null, and the next line fails with an exception.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("clearSession", false));
    }

    @Test
    public void refusesUnknownUrisAndWritesToJoins() {
        try {
            // The path "nothing" matches no route, so the provider must throw instead of returning
            // an empty cursor.
            resolver.query(Uri.parse("content://" + DelphiObuContent.AUTHORITY + "/nothing"), null, null, null, null);
            fail("unknown URI was served");
        } catch (UnsupportedOperationException expected) {
            // the provider names the URI it refused
        }
        try {
            // The values are a user row and do not matter, because any insert on a join route is
            // refused.
            resolver.insert(UserObuVehicleContent.CONTENT_URI, UserContent.getContentValues("7"));
            fail("a join was written");
        } catch (UnsupportedOperationException expected) {
            // joins are read-only
        }
    }

    @Test
    public void userVehicleJoinListsTheUsersVehiclesAndHearsReferenceChanges() {
        // User 7 gets two vehicles. Vehicle 11 is selected, visible and has OBU 501. Vehicle 12 is
        // neither selected nor visible and has no OBU.
        resolver.insert(UserContent.CONTENT_URI, UserContent.getContentValues("7"));
        resolver.insert(VehicleContent.CONTENT_URI, vehicle("11", "7", "Tourer", "501"));
        resolver.insert(VehicleContent.CONTENT_URI, vehicle("12", "7", "Van", null));
        resolver.insert(VehicleReferenceContent.CONTENT_URI, VehicleReferenceContent.getContentValues("7", "11", true, true));
        resolver.insert(VehicleReferenceContent.CONTENT_URI, VehicleReferenceContent.getContentValues("7", "12", false, false));

        // The selection is qualified as user.userId because the user and vehicle rows both carry a
        // userId column. Sorting by vehicleId puts 11 before 12.
        Cursor cursor = resolver.query(UserObuVehicleContent.CONTENT_URI, UserObuVehicleContent.CONTENT_PROJECTION,
                "user.userId = ?", new String[]{"7"}, "vehicleId");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("11", cursor.getString(cursor.getColumnIndex("vehicleId")));
        assertEquals("Tourer", cursor.getString(cursor.getColumnIndex("model")));
        assertEquals("501", cursor.getString(cursor.getColumnIndex("configuredObuId")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("selected")));
        cursor.moveToNext();
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("visibility")));
        assertTrue(cursor.isNull(cursor.getColumnIndex("configuredObuId")));
        cursor.close();

        // Clearing first leaves only the notifications caused by the update below. An update to
        // the reference table must also notify both joins that read it.
        shadowOf(resolver).getNotifiedUris().clear();
        ContentValues deselect = new ContentValues();
        deselect.put("selected", 0);
        resolver.update(VehicleReferenceContent.CONTENT_URI, deselect, "vehicleId = ?", new String[]{"11"});
        assertTrue(notified().containsAll(Arrays.asList(VehicleReferenceContent.CONTENT_URI,
                UserObuVehicleContent.CONTENT_URI, UserVehicleInfoLocationContent.CONTENT_URI)));
    }

    @Test
    public void obuVehicleJoinTellsPremiumAndHotspotMode() {
        // The OBU row and the type row match on typeId and typeVersion. The vehicle row reaches
        // the OBU through configuredObuId 501.
        ContentValues obu = new ContentValues();
        obu.put("obuId", "501");
        obu.put("userId", "7");
        obu.put("typeId", "T1");
        obu.put("typeVersion", "2");
        obu.put("hotspotMode", "ENABLED");
        resolver.insert(ObuContent.CONTENT_URI, obu);
        ContentValues type = new ContentValues();
        type.put("typeId", "T1");
        type.put("typeVersion", "2");
        type.put("premiumVdd", 1);
        resolver.insert(ObuTypeContent.CONTENT_URI, type);
        resolver.insert(VehicleContent.CONTENT_URI, vehicle("11", "7", "Tourer", "501"));

        Cursor cursor = resolver.query(ObuVehicleContent.CONTENT_URI, ObuVehicleContent.CONTENT_PROJECTION,
                "obu.obuId = ?", new String[]{"501"}, null);
        ObuVehicleInfo info = ObuVehicleContent.getObuVehicleInfo(cursor);
        cursor.close();
        assertTrue(info.isPremiumVdd());
        assertEquals("ENABLED", info.getHotspotMode());
        assertEquals("11", info.vehicleId);

        // With no matching OBU the cursor is empty, and getObuVehicleInfo returns null instead of
        // throwing.
        Cursor none = resolver.query(ObuVehicleContent.CONTENT_URI, ObuVehicleContent.CONTENT_PROJECTION,
                "obu.obuId = ?", new String[]{"999"}, null);
        assertEquals(null, ObuVehicleContent.getObuVehicleInfo(none));
        none.close();
    }

    @Test
    public void bulkInsertedDefinitionsTitleTheTroubleCodes() {
        // Saves two trouble codes for vehicle 11 before any definitions exist.
        new DTCDBWriter(resolver).save("11", Arrays.asList(code("P0300"), code("P0420")), true);
        // Cleared so that saving the definitions must itself notify DTCContent.CONTENT_URI.
        shadowOf(resolver).getNotifiedUris().clear();

        DTCDefinitions definitions = new DTCDefinitions();
        definitions.dtcVersion = 4;
        definitions.locale = "en";
        definitions.dtcs = new ArrayList<DTCDefinitions.DTCDefinition>();
        // Only P0300 gets a definition. The read-back expects P0420 with a null title, so a code
        // without a definition is still listed.
        definitions.dtcs.add(definition("P0300", "Random misfire"));
        new DTCDefinitionsDBWriter(resolver).save(definitions);

        assertTrue(notified().contains(DTCContent.CONTENT_URI));
        // A limit of 3 over two rows drops nothing, so the list holds both codes in code order.
        Cursor cursor = resolver.query(DelphiObuContent.setLimit(DTCContent.CONTENT_URI, 3), DTCContent.PROJECTION,
                "vehicleId = ?", new String[]{"11"}, "code");
        List<String> titles = new ArrayList<String>();
        while (cursor.moveToNext()) {
            DiagnosticTroubleCode dtc = DTCContent.getDiagnosticTroubleCode(cursor);
            titles.add(dtc.code + "=" + dtc.title);
        }
        cursor.close();
        assertEquals(Arrays.asList("P0300=Random misfire", "P0420=null"), titles);

        try {
            // The vehicle route has no bulk statement and must refuse. A count of 0 afterwards
            // shows no row was written before the refusal.
            resolver.bulkInsert(VehicleContent.CONTENT_URI, new ContentValues[]{vehicle("13", "7", "Car", null)});
            fail("bulk insert on a route without a bulk statement");
        } catch (UnsupportedOperationException expected) {
            assertEquals(0, count(VehicleContent.CONTENT_URI));
        }
    }

    @Test
    public void limitCapsTheAlertRows() {
        ContentValues[] alerts = new ContentValues[4];
        for (int i = 0; i < alerts.length; i++) {
            alerts[i] = new ContentValues();
            alerts[i].put("vehicleId", "11");
            alerts[i].put("alertHeader", "alert " + i);
        }
        // bulkInsert returns the number of rows written, here all 4.
        assertEquals(4, resolver.bulkInsert(AlertContent.CONTENT_URI, alerts));
        // The limit caps what one query returns, not what is stored. The unlimited query after it
        // still counts all 4 rows.
        assertEquals(2, count(DelphiObuContent.setLimit(AlertContent.CONTENT_URI, 2)));
        assertEquals(4, count(AlertContent.CONTENT_URI));
    }

    @Test
    public void breadcrumbItemRouteSelectsOneTrip() {
        // Time runs 100, 101, 102, so date_observed is 202, 201, 200. All three rows belong to the
        // trip from 100 to 200. Ascending order therefore puts 200 first.
        for (long time = 100; time < 103; time++) {
            resolver.insert(TripBreadcrumbLocation.CONTENT_URI,
                    TripBreadcrumbLocation.getContentValues("11", 100, 200, 302 - time, 48.1, 11.5));
        }
        // A second trip, from 300 to 400, that the item URI must leave out of both the query and
        // the delete.
        resolver.insert(TripBreadcrumbLocation.CONTENT_URI,
                TripBreadcrumbLocation.getContentValues("11", 300, 400, 350, 48.2, 11.6));

        // Selects vehicle 11's trip by its start and end times, so the query needs no selection of
        // its own.
        Uri trip = TripBreadcrumbLocation.buildStartEndTimeUri(11, 100, 200);
        Cursor cursor = resolver.query(trip, TripBreadcrumbLocation.PROJECTION, null, null, "date_observed ASC");
        assertEquals(3, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(200, cursor.getLong(cursor.getColumnIndex("date_observed")));
        assertEquals(48.1, cursor.getDouble(cursor.getColumnIndex("latitude")), 1e-9);
        cursor.close();

        // Deleting through the trip URI removes only that trip's three rows and leaves the other
        // trip's row.
        assertEquals(3, resolver.delete(trip, null, null));
        assertEquals(1, count(TripBreadcrumbLocation.CONTENT_URI));
    }

    @Test
    public void breadcrumbBaseRouteWritesOnlyTheSelectedRows() {
        resolver.insert(TripBreadcrumbLocation.CONTENT_URI, TripBreadcrumbLocation.getContentValues("11", 100, 200, 150, 48.1, 11.5));
        resolver.insert(TripBreadcrumbLocation.CONTENT_URI, TripBreadcrumbLocation.getContentValues("12", 100, 200, 150, 48.1, 11.5));
        ContentValues moved = new ContentValues();
        moved.put("latitude", 50.0);

        // On the base route the update and delete keep to their selection. Each touches exactly
        // one of the two rows, and the row left is vehicle 12's with its new latitude.
        assertEquals(1, resolver.update(TripBreadcrumbLocation.CONTENT_URI, moved, "vehicle_id = ?", new String[]{"12"}));
        assertEquals(1, resolver.delete(TripBreadcrumbLocation.CONTENT_URI, "vehicle_id = ?", new String[]{"11"}));
        Cursor cursor = resolver.query(TripBreadcrumbLocation.CONTENT_URI, TripBreadcrumbLocation.PROJECTION, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(50.0, cursor.getDouble(cursor.getColumnIndex("latitude")), 1e-9);
        cursor.close();
    }

    /**
     * A null obuId still puts the configuredObuId key, so the column is stored as NULL. The
     * user-vehicle test checks this with isNull.
     */
    private ContentValues vehicle(String vehicleId, String userId, String model, String obuId) {
        ContentValues cv = new ContentValues();
        cv.put("vehicleId", vehicleId);
        cv.put("userId", userId);
        cv.put("model", model);
        cv.put("configuredObuId", obuId);
        return cv;
    }

    /**
     * Only the code and its description vary. The other constructor arguments are the same for
     * every code.
     */
    private static DiagnosticTroubleCode code(String code) {
        return new DiagnosticTroubleCode(1, false, null, code, "desc " + code, 9, 1000L, false);
    }

    private static DTCDefinitions.DTCDefinition definition(String code, String title) {
        DTCDefinitions.DTCDefinition definition = new DTCDefinitions.DTCDefinition();
        definition.code = code;
        definition.title = title;
        return definition;
    }

    /**
     * Returns the notified URIs in the order the shadow recorded them, keeping any duplicates.
     */
    private List<Uri> notified() {
        List<Uri> uris = new ArrayList<Uri>();
        for (ShadowContentResolver.NotifiedUri notification : shadowOf(resolver).getNotifiedUris()) {
            uris.add(notification.uri);
        }
        return uris;
    }

    /**
     * Projects only _id, enough to count rows on any route. The cursor is closed even if getCount
     * throws.
     */
    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
