/*
 * Tests the status writers through Robolectric's content resolver, so each write and each read
 * goes through the app's content URIs. Each test builds domain objects with the static factories
 * at the bottom, hands them to a writer, then reads the tables back with the query, count and
 * string helpers, which share the resolver set up before each test. The snapshot test seeds the
 * vehicle and OBU rows first, because the snapshot save is expected to update those rows, not
 * create them. Several tests write twice to show that a second save replaces rows instead of
 * adding to them.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.DataMaskContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripVehicleLocationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.SnapshotRequestContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleStatusContent;
import com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriterImpl;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleEngineStatusDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.status.DataMask;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.model.status.VehicleSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The vehicle status writers: a snapshot stored by VehicleInfoDBWriter and its child writers,
 * the odometer update, recent trips with their geocoded locations, and the snapshot request
 * state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusWritersTest {

    /**
     * Shared by every helper and every writer in a test, so rows written by a writer are visible
     * to the queries that check them.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Taken from the Robolectric application, so writers and queries reach the same content
        // providers.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void snapshotIsStoredForTheDashboardAndReplacedByTheNext() {
        // Seeds vehicle 11 and OBU 501, both owned by user 7. The OBU's typeId T1 is not part of
        // the snapshot, so finding it after the save shows the row was updated, not rewritten.
        ContentValues vehicle = new ContentValues();
        vehicle.put("vehicleId", "11");
        vehicle.put("userId", "7");
        resolver.insert(DelphiObuContent.VehicleContent.CONTENT_URI, vehicle);
        ContentValues obu = new ContentValues();
        obu.put("obuId", "501");
        obu.put("userId", "7");
        obu.put("typeId", "T1");
        resolver.insert(DelphiObuContent.ObuContent.CONTENT_URI, obu);

        // The info writer is composed of the child writers, so one save fans out into the vehicle,
        // OBU, mask, status, location, trip, DTC and alert tables.
        VehicleInfoDBWriter writer = vehicleInfoWriter();
        // The first save carries two trips and DTC P0300. Each trip has a start and an end point,
        // which is why four trip location rows are expected below.
        writer.save("7", snapshot(Arrays.asList(trip(1, 5.0), trip(2, 7.5)), "P0300"));

        Cursor vehicles = query(DelphiObuContent.VehicleContent.CONTENT_URI, "vehicleId = ?", "11");
        vehicles.moveToFirst();
        // The model comes from vehicleIdentification and configuredObuId comes from
        // connectedDevice; both are merged into the seeded vehicle row.
        assertEquals("Tourer", string(vehicles, "model"));
        assertEquals("501", string(vehicles, "configuredObuId"));
        vehicles.close();
        Cursor obus = query(DelphiObuContent.ObuContent.CONTENT_URI, "obuId = ?", "501");
        obus.moveToFirst();
        assertEquals("ENABLED", string(obus, "hotspotMode"));
        assertEquals("T1", string(obus, "typeId"));
        obus.close();

        Cursor masks = query(DataMaskContent.CONTENT_URI, "vehicleId = ?", "11");
        // Only LOCATION is checked for availability. FUELLEVEL was sent as unavailable but is
        // still stored, which is why two mask rows are counted later.
        assertTrue(DataMaskContent.getDataMasks(masks).get("LOCATION").available);
        masks.close();
        Cursor status = query(VehicleStatusContent.CONTENT_URI, "vehicleId = ?", "11");
        // The engine status is read back through the content class and serialised with Gson, so
        // the odometer 12345.6 from engineStatus can be found in the JSON under odometerMiles.
        String formatted = new Gson().toJson(VehicleStatusContent.getVehicleEngineStatus(RuntimeEnvironment.getApplication(), status));
        status.close();
        assertTrue(formatted, formatted.contains("\"odometerMiles\":12345.6"));
        Cursor location = query(DelphiObuContent.VehicleLocationContent.CONTENT_URI, "vehicleId = ?", "11");
        location.moveToFirst();
        // The location is formatted with the HH:mm time pattern; the latitude 48.1 must survive
        // the round trip.
        assertEquals(48.1, DelphiObuContent.VehicleLocationContent
                .getVehicleLocationFormatted(RuntimeEnvironment.getApplication(), "HH:mm", location).latitude, 1e-9);
        location.close();
        // Two trips give 2 trip rows and 2 × 2 = 4 location rows; the snapshot's single DTC and
        // single alert give one row each.
        assertEquals(2, count(RecentTripContent.CONTENT_URI, "vehicleId = ?", "11"));
        assertEquals(4, count(RecentTripVehicleLocationContent.CONTENT_URI, "vehicleId = ?", "11"));
        assertEquals(1, count(DelphiObuContent.DTCContent.CONTENT_URI, "vehicleId = ?", "11"));
        assertEquals(1, count(DelphiObuContent.AlertContent.CONTENT_URI, "vehicleId = ?", "11"));

        // A second save for the same vehicle, with one trip and a different DTC. The counts below
        // show that vehicle 11's child rows are replaced, not added to: 1 trip, 2 locations, 1
        // DTC, still 2 masks and 1 status row.
        writer.save("7", snapshot(Collections.singletonList(trip(3, 1.0)), "P0420"));

        // Queried with DTCContent.PROJECTION so that the code column can be found by name.
        Cursor dtc = resolver.query(DelphiObuContent.DTCContent.CONTENT_URI, DelphiObuContent.DTCContent.PROJECTION,
                "vehicleId = ?", new String[]{"11"}, null);
        dtc.moveToFirst();
        assertEquals(1, dtc.getCount());
        assertEquals("P0420", string(dtc, "code"));
        dtc.close();
        assertEquals(1, count(RecentTripContent.CONTENT_URI, "vehicleId = ?", "11"));
        assertEquals(2, count(RecentTripVehicleLocationContent.CONTENT_URI, "vehicleId = ?", "11"));
        assertEquals(2, count(DataMaskContent.CONTENT_URI, "vehicleId = ?", "11"));
        assertEquals(1, count(VehicleStatusContent.CONTENT_URI, "vehicleId = ?", "11"));
    }

    @Test
    public void alertsAreReplacedAndReadBackById() {
        // Both saves pass true, and only the second pair of alerts remains afterwards, so the
        // query below finds exactly two ids.
        VehicleAlertsDBWriterImpl writer = new VehicleAlertsDBWriterImpl(resolver);
        writer.save(11L, Arrays.asList(alert("Speeding", 90.5), alert("Low fuel", 10)), true);
        writer.save(11L, Arrays.asList(alert("Geofence", 0), alert("Battery", 11.8)), true);

        // Sorted by _id, so ids.get(1) is the later-inserted row, the Battery alert.
        Cursor cursor = resolver.query(DelphiObuContent.AlertContent.CONTENT_URI, new String[]{"_id"}, null, null, "_id");
        List<String> ids = new ArrayList<String>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        assertEquals(2, ids.size());
        // subList(1, 2) passes only the second id. The alert read back must carry vehicle id 11
        // from the save call and its own _id as an int, as well as the fields set by alert().
        List<VehicleAlert> read = writer.getVehicleAlerts(ids.subList(1, 2)).list;
        assertEquals(1, read.size());
        assertEquals("Battery", read.get(0).alertHeader);
        assertEquals(11.8, read.get(0).limitValue, 1e-9);
        assertEquals(11, read.get(0).vehicleId);
        assertEquals(Integer.parseInt(ids.get(1)), read.get(0).id);
        assertTrue(read.get(0).entered);
    }

    @Test
    public void odometerUpdateChangesTheStoredReading() {
        // Seeds a status row with odometer 100.0. The odometer writer then takes the vehicle id as
        // a string and must change that row, not add a second one.
        new VehicleEngineStatusDBWriter(resolver).save(11L, engineStatus(100.0), true);
        new UpdateOdometerDBWriter(resolver).save("11", engineStatus(250.5));
        Cursor status = query(VehicleStatusContent.CONTENT_URI, "vehicleId = ?", "11");
        status.moveToFirst();
        assertEquals(1, status.getCount());
        assertEquals(250.5, status.getDouble(status.getColumnIndex("odometer")), 1e-9);
        status.close();
    }

    @Test
    public void recentTripsAreKeptOnceAndGeocodedInPlace() {
        RecentTripsDBWriter trips = new RecentTripsDBWriter(resolver);
        // Saving with true stores trips 1 and 2 and returns true. Saving trip 2 again with false
        // adds nothing and returns false. Saving trips 2 and 3 with false adds only trip 3 and
        // returns true. That leaves 3 trips and 3 × 2 = 6 location rows.
        assertTrue(trips.save("11", Arrays.asList(trip(1, 5.0), trip(2, 7.5)), true));
        assertFalse(trips.save("11", Collections.singletonList(trip(2, 7.5)), false));
        assertTrue(trips.save("11", Arrays.asList(trip(2, 7.5), trip(3, 2.0)), false));
        assertEquals(3, count(RecentTripContent.CONTENT_URI, "vehicleId = ?", "11"));
        assertEquals(6, count(RecentTripVehicleLocationContent.CONTENT_URI, "vehicleId = ?", "11"));

        // The geocoder writer gets a configuration that answers only the locale "de", plus an
        // empty list of content provider operations.
        RecentTripsGeocoderDBWriter geocoder = new RecentTripsGeocoderDBWriter(appLocale("de"), resolver,
                new ArrayList<android.content.ContentProviderOperation>());
        // Targets ignition cycle 2 of vehicle 11. addBatch names the location type "end", and
        // saveBatch writes the result.
        geocoder.setVehicleId("11");
        geocoder.setIgnitionCycleId("2");
        geocoder.addBatch(new GeocoderResult(null, "Hauptstr. 1", "Berlin", 52.5, 13.4), "end");
        geocoder.saveBatch();
        Cursor located = query(RecentTripVehicleLocationContent.CONTENT_URI,
                "ignitionCycleId = ? AND locationType = ?", "2", "end");
        located.moveToFirst();
        assertEquals("Hauptstr. 1", string(located, "addressNumberStreet"));
        // addressLanguage holds the locale from appLocale; the GeocoderResult does not carry it.
        assertEquals("de", string(located, "addressLanguage"));
        located.close();

        // Sorted by startTime, which trip() sets to ignitionCycleId × 1000, so the mapped trips
        // come back in cycle order 1, 2, 3. Trip 2 keeps the 7.5 km it was first saved with.
        Cursor stored = resolver.query(RecentTripContent.CONTENT_URI, RecentTripContent.CONTENT_PROJECTION, null, null,
                "startTime");
        List<RecentTrip> read = RecentTripMapper.getRecentTrips(stored);
        stored.close();
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(read.get(0).ignitionCycleId, read.get(1).ignitionCycleId,
                read.get(2).ignitionCycleId));
        assertEquals(7.5, read.get(1).distanceKm, 1e-9);

        // Saving with true replaces the stored trips. Only trip 4 remains, so its two location
        // rows are all that is left of the six.
        assertTrue(trips.save("11", Collections.singletonList(trip(4, 1.0)), true));
        assertEquals(2, count(RecentTripVehicleLocationContent.CONTENT_URI, "vehicleId = ?", "11"));
    }

    @Test
    public void snapshotRequestStateFollowsCancellation() {
        VehicleSnapshotDBWriter writer = new VehicleSnapshotDBWriter(resolver);
        // Vehicle 11 is left in state 18 with status 0, and vehicle 12 in state 32 with status
        // 200. The assertions show that cancelAllSnapshotsInProgress marks 11 and leaves 12 alone.
        writer.setSnapshotRequestState("11", 5, null, 18, 0, null);
        writer.setSnapshotRequestState("12", 6, null, 32, 200, "done");
        writer.cancelAllSnapshotsInProgress();
        assertTrue(writer.shouldCancelSnapshot("11"));
        assertFalse(writer.shouldCancelSnapshot("12"));

        // A new request for 11 that carries request date 1000 clears the cancel mark.
        writer.setSnapshotRequestState("11", 8, new Date(1000L), 18, 0, null);
        assertFalse(writer.shouldCancelSnapshot("11"));
        // A later update with a null date keeps the stored request date 1000 while it changes the
        // state and message on the same single row.
        writer.setSnapshotRequestState("11", 8, null, 32, 403, "refused");
        Cursor state = query(SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", "11");
        state.moveToFirst();
        assertEquals(1, state.getCount());
        assertEquals(32, state.getInt(state.getColumnIndex("state")));
        assertEquals("refused", string(state, "statusMessage"));
        assertEquals(1000L, state.getLong(state.getColumnIndex("requestDate")));
        state.close();

        // Clearing the progress deletes vehicle 11's request row entirely.
        writer.clearSnapshotProgress("11");
        assertEquals(0, count(SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", "11"));
    }

    /**
     * All child writers share the one resolver, so the snapshot lands in the tables the assertions
     * query.
     */
    private VehicleInfoDBWriter vehicleInfoWriter() {
        return new VehicleInfoDBWriter(resolver, new VehicleLocationDBWriter(resolver),
                new VehicleEngineStatusDBWriter(resolver), new VehicleAlertsDBWriterImpl(resolver),
                new RecentTripsDBWriter(resolver), new DTCDBWriter(resolver));
    }

    /**
     * Builds a snapshot for vehicle 11 on OBU 501 with the fixed values the first test looks for;
     * only the trip list and the DTC code vary between calls.
     */
    private static VehicleSnapshot snapshot(List<RecentTrip> trips, String code) {
        VehicleSnapshot snapshot = new VehicleSnapshot();
        snapshot.vehicleId = 11;
        snapshot.connectedDeviceId = 501;
        snapshot.connectedDevice = new Obu();
        snapshot.connectedDevice.obuId = "501";
        snapshot.connectedDevice.hotspotMode = "ENABLED";
        snapshot.vehicleIdentification = new VehicleIdentification();
        snapshot.vehicleIdentification.model = "Tourer";
        snapshot.dataMaskList = Arrays.asList(new DataMask(true, "LOCATION"), new DataMask(false, "FUELLEVEL"));
        snapshot.vehicleLocation = new VehicleLocation();
        snapshot.vehicleLocation.latitude = 48.1;
        snapshot.vehicleLocation.longitude = 11.5;
        snapshot.vehicleLocation.dateObserved = new Date(5000L);
        snapshot.vehicleEngineStatus = engineStatus(12345.6);
        snapshot.recentTripList = trips;
        snapshot.diagnosticTroubleCodeList = Collections.singletonList(
                new DiagnosticTroubleCode(1, false, null, code, "misfire", 3, 1000L, false));
        // An alert with only a header set, which is enough to produce one alert row.
        VehicleAlert alert = new VehicleAlert();
        alert.alertHeader = "Low fuel";
        snapshot.vehicleAlerts = Collections.singletonList(alert);
        return snapshot;
    }

    /**
     * The timestamp and entered flag are fixed, so alerts differ only in header and limit.
     */
    private static VehicleAlert alert(String header, double limit) {
        VehicleAlert alert = new VehicleAlert();
        alert.alertHeader = header;
        alert.limitValue = limit;
        alert.timestamp = 1000L;
        alert.entered = true;
        return alert;
    }

    private static VehicleEngineStatus engineStatus(double odometer) {
        // The odometer value is concatenated into JSON and parsed by Gson; for example, 250.5
        // gives {"odometer":250.5,"engineRPM":800}, which sets only those two fields.
        return new Gson().fromJson("{\"odometer\":" + odometer + ",\"engineRPM\":800}", VehicleEngineStatus.class);
    }

    /**
     * Times derive from the cycle id: cycle 2 starts at 2000 and ends at 2600. Every trip has a
     * start and an end point, so location counts are twice the trip counts.
     */
    private static RecentTrip trip(int ignitionCycleId, double km) {
        RecentTrip trip = new RecentTrip();
        trip.ignitionCycleId = ignitionCycleId;
        trip.startTime = ignitionCycleId * 1000L;
        trip.endTime = ignitionCycleId * 1000L + 600L;
        trip.distanceKm = km;
        trip.startLocation = new RecentTrip.TripPoint(48.0, 11.0, null, null);
        trip.endLocation = new RecentTrip.TripPoint(48.2, 11.2, null, null);
        return trip;
    }

    private static AppConfigurationManager appLocale(final String locale) {
        // A dynamic proxy implements the whole interface but answers only retrieveAppLocale. Any
        // other call throws, so the test fails if the geocoder writer asks the configuration for
        // anything else.
        return (AppConfigurationManager) Proxy.newProxyInstance(AppConfigurationManager.class.getClassLoader(),
                new Class<?>[]{AppConfigurationManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("retrieveAppLocale")) {
                            return locale;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private Cursor query(Uri uri, String selection, String... args) {
        // A null projection returns all columns, and no sort order is set. Callers must close the
        // returned cursor.
        return resolver.query(uri, null, selection, args, null);
    }

    private int count(Uri uri, String selection, String... args) {
        // The cursor is closed in finally, even if getCount throws.
        Cursor cursor = query(uri, selection, args);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static String string(Cursor cursor, String column) {
        // Looks the column up by name, so callers need not know the projection order.
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
