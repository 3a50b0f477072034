/*
 * Checks the keyfob writers by saving through them and reading rows back through the shared
 * resolver. The command writer keeps one command in progress, which each save replaces and clear
 * empties. The supported commands writer replaces a vehicle's commands on each save and deletes
 * them by OBU id. The authorization count writer stores, updates and looks up a record by OBU id
 * and address.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeyfobCommandContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeyfobSupportedCommandsContent;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceCountRecord;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The keyfob writers: the command in progress, the supported commands and the authorization
 * count records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyfobWritersTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Robolectric gives every test a fresh application, so the tables start empty.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void commandInProgressIsReadBackAndCleared() {
        KeyfobCommandDbWriterImpl writer = new KeyfobCommandDbWriterImpl(resolver);
        writer.save("7", "11", "501", new KeylessRideCommand("LOCK", "AQID"), 1, 0, true);
        // The second save replaces the first, so the single row holds the UNLOCK command and
        // result code 3 from this call.
        writer.save("7", "11", "501", new KeylessRideCommand("UNLOCK", "BAUG"), 0, 3, true);

        Cursor cursor = resolver.query(KeyfobCommandContent.CONTENT_URI, KeyfobCommandContent.CONTENT_PROJECTION,
                null, null, null);
        assertEquals(1, cursor.getCount());
        // The label "UNLOCK" also maps to the generalized UNLOCK value, checked on the next line.
        KeylessRideCommand command = KeyfobCommandContent.createKeylessRideCommand(cursor);
        assertEquals("UNLOCK", command.getCommandLabelFunction());
        assertEquals(KeylessRideCommand.KeylessRideGeneralizedCommand.UNLOCK, command.getGeneralizedCommand());
        assertEquals(3, cursor.getInt(cursor.getColumnIndex("_resultCode")));
        cursor.close();

        writer.clear();
        Cursor empty = resolver.query(KeyfobCommandContent.CONTENT_URI, KeyfobCommandContent.CONTENT_PROJECTION,
                null, null, null);
        // After clear, the reader returns null for the empty cursor instead of a command.
        assertNull(KeyfobCommandContent.createKeylessRideCommand(empty));
        empty.close();
    }

    @Test
    public void supportedCommandsAreReplacedPerVehicleAndDeletedPerObu() {
        KeyfobSupportedCommandsDbWriterImpl writer = new KeyfobSupportedCommandsDbWriterImpl(resolver);
        writer.save(detail("11", "LOCK", "UNLOCK"), true);
        writer.save(detail("12", "TRUNK"), true);
        // Saving vehicle "11" again replaces its LOCK and UNLOCK rows with PANIC, so OBU "501"
        // holds PANIC plus vehicle "12"'s TRUNK, two rows in all.
        writer.save(detail("11", "PANIC"), true);
        assertEquals(2, count("obuId = ?", "501"));
        assertEquals(1, count("vehicleId = ? AND labelFunction = ?", "11", "PANIC"));

        // Both vehicles share OBU "501", so deleting by that id empties the table.
        writer.deleteAll("501");
        assertEquals(0, count(null));
    }

    @Test
    public void authorizationRecordIsKeptPerObuAndAddress() {
        AuthorizationDeviceCountDbWriterImpl writer = new AuthorizationDeviceCountDbWriterImpl(resolver);
        // No record exists yet for this OBU and address pair.
        assertNull(writer.get("501", "qrs="));

        // A 16-byte key with one byte set, compared byte for byte after the round trip.
        byte[] key = new byte[16];
        key[3] = 9;
        AuthorizationDeviceCountRecord record = new AuthorizationDeviceCountRecord(new Cipher(key), "501", "qrs=",
                new Count(4), new Count(4));
        writer.save(record, true);
        writer.save(record, true);
        // incrementCount raises the current count from 4 to 5 while the starting count stays 4;
        // update must persist that after the two saves.
        record.incrementCount();
        writer.update(record);

        AuthorizationDeviceCountRecord stored = writer.get("501", "qrs=");
        assertArrayEquals(key, stored.getCipher().getKey());
        assertEquals(4, stored.getStartingCount().getValue());
        assertEquals(5, stored.getCurrentCount().getValue());
        // The lookup matches on the address too, so a different address under the same OBU finds
        // nothing.
        assertNull(writer.get("501", "other="));
    }

    /**
     * Every detail uses user "7" and OBU "501", so only the vehicle id and the labels differ
     * between saves.
     */
    private static KeyfobSupportedCommandsDetail detail(String vehicleId, String... labels) {
        KeyfobSupportedCommandsDetail detail = new KeyfobSupportedCommandsDetail();
        detail.userId = "7";
        detail.vehicleId = vehicleId;
        detail.obuId = "501";
        detail.keyfobCommands = new java.util.ArrayList<KeyfobCommand>();
        for (String label : labels) {
            detail.keyfobCommands.add(new KeyfobCommand(label, "AA=="));
        }
        return detail;
    }

    /**
     * Selection args are passed only along with a selection; a null selection counts the whole
     * table.
     */
    private int count(String selection, String... args) {
        Cursor cursor = resolver.query(KeyfobSupportedCommandsContent.CONTENT_URI, null, selection,
                selection == null ? null : args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
