/*
 * Checks the location writers by writing through them and querying the provider back. Geofence
 * lists replace a vehicle's geofences, and single geofences can then be deleted. Address search
 * results are bulk-inserted and cleared. The latest-location writer refuses an observation older
 * than the stored one. The pushed-location path parses JSON timestamps in two forms and keeps one
 * row per vehicle.
 */
package com.jalvono.delphi.obu.data.db.location;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.AddressSearchResultsContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.GeofenceContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleLocationContent;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationGsonBuilder;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.Geofences;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The location writers: geofences, address search results and the vehicles' last locations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationWritersTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Robolectric gives every test a fresh application, so the tables start empty.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void geofenceListReplacesTheVehiclesGeofences() {
        GeofencesDbWriterImpl writer = new GeofencesDbWriterImpl(resolver);
        writer.save("11", geofences(geofence(1, "Home"), geofence(2, "Work")), true);
        writer.save("12", geofences(geofence(3, "Other car")), true);
        // The second list for vehicle "11" replaces Home and Work with Work and Gym; the row saved
        // for vehicle "12" is left alone.
        writer.save("11", geofences(geofence(2, "Work"), geofence(4, "Gym")), true);
        // Deleting Gym (id 4) leaves only Work for vehicle "11"; with vehicle "12"'s row that
        // makes two in total.
        new GeofenceDbWriterImpl(resolver).delete("11", "4");

        Cursor cursor = resolver.query(GeofenceContent.CONTENT_URI, GeofenceContent.CONTENT_PROJECTION,
                "vehicleID = ?", new String[]{"11"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(2, cursor.getInt(cursor.getColumnIndex("geofenceID")));
        assertEquals("CIRCLE", cursor.getString(cursor.getColumnIndex("geofenceTypeEnum")));
        assertEquals(250, cursor.getInt(cursor.getColumnIndex("radius_meters")));
        // The outline column holds JSON; converting it back must give the single point set by the
        // geofence helper.
        OutlineCoordinates outline = new OutlineCoordinatesJsonConverter(
                cursor.getString(cursor.getColumnIndex("coordinates_outline"))).toOutlineCoordinates();
        assertEquals(48.1, outline.get(0).latitude, 1e-9);
        cursor.close();
        assertEquals(2, count(GeofenceContent.CONTENT_URI));
    }

    @Test
    public void addressSearchResultsAreSavedAndCleared() {
        AddressSearchDBWriter writer = new AddressSearchDBWriter(resolver);
        ContentValues first = AddressSearchResultsContent.getContentValues("Town hall", "Marienplatz 8", 48.137, 11.575);
        ContentValues second = AddressSearchResultsContent.getContentValues("Station", "Bayerstr. 10", 48.140, 11.558);
        // save returns the number of rows inserted.
        assertEquals(2, writer.save(new ContentValues[]{first, second}));
        assertEquals(2, count(AddressSearchResultsContent.CONTENT_URI));
        writer.clear();
        assertEquals(0, count(AddressSearchResultsContent.CONTENT_URI));
    }

    @Test
    public void latestLocationNeverMovesAVehicleBack() {
        LatestVehicleLocationDbWriter writer = new LatestVehicleLocationDbWriter(resolver);
        // The list save returns how many locations were stored: two vehicles, two rows.
        assertEquals(2, writer.save(Arrays.asList(location(11, 48.1, 2000L), location(12, 52.5, 2000L))));
        // Observed at 1000 ms, before the stored 2000 ms, so the writer returns false and keeps
        // latitude 48.1.
        assertFalse(writer.save(location(11, 40.0, 1000L)));
        // 3000 ms is newer than the stored row, so this one is written and returns true.
        assertTrue(writer.save(location(11, 48.3, 3000L)));

        Cursor cursor = resolver.query(VehicleLocationContent.CONTENT_URI, VehicleLocationContent.CONTENT_PROJECTION,
                "vehicleId = ?", new String[]{"11"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(48.3, cursor.getDouble(cursor.getColumnIndex("latitude")), 1e-9);
        cursor.close();
        // Vehicle 11's update replaced its row, so the table still holds one row per vehicle.
        assertEquals(2, count(VehicleLocationContent.CONTENT_URI));
    }

    @Test
    public void pushedLocationIsParsedAndKeptOnePerVehicle() {
        // Here the timestamp is an ISO-8601 string in UTC, which the built Gson turns into epoch
        // milliseconds.
        VehicleLocation pushed = VehicleLocationGsonBuilder.build().fromJson(
                "{\"latitude\":48.2,\"longitude\":11.6,\"timestamp\":\"2015-06-01T10:15:30Z\"}", VehicleLocation.class);
        assertEquals(1433153730000L, pushed.dateObserved.getTime());
        // Here the same field is a plain millisecond number, 60000 ms after the first; longitude
        // is left out.
        VehicleLocation epoch = VehicleLocationGsonBuilder.build().fromJson(
                "{\"latitude\":48.3,\"timestamp\":1433153790000}", VehicleLocation.class);

        VehicleLocationDBWriter writer = new VehicleLocationDBWriter(resolver);
        writer.save(11L, pushed, false);
        // The long id 11 and the string id "11" address the same row, so this save overwrites the
        // first and the stored dateObserved is the later one.
        writer.save("11", epoch, false);
        Cursor cursor = resolver.query(VehicleLocationContent.CONTENT_URI, VehicleLocationContent.CONTENT_PROJECTION,
                null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(1433153790000L, cursor.getLong(cursor.getColumnIndex("dateObserved")));
        cursor.close();
    }

    private static Geofences geofences(Geofence... list) {
        Geofences geofences = new Geofences();
        geofences.list = Arrays.asList(list);
        return geofences;
    }

    private static Geofence geofence(int id, String name) {
        OutlineCoordinates outline = new OutlineCoordinates();
        outline.add(new LatLon(48.1, 11.5));
        // Every fixture is a CIRCLE of radius 250 with the same one-point outline; only the id and
        // the name vary.
        return new Geofence(id, 11, true, name, Geofence.Type.CIRCLE, 250, outline);
    }

    private static VehicleLocation location(int vehicleId, double latitude, long observed) {
        VehicleLocation location = new VehicleLocation();
        location.vehicleId = vehicleId;
        location.latitude = latitude;
        location.dateObserved = new Date(observed);
        return location;
    }

    private int count(android.net.Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
