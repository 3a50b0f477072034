/*
 * Sends keyfob commands for OBU 5001 by two routes and checks what each route leaves behind. Over
 * the network, the cloud records every accepted command in keyfobCommandsSent. Over Bluetooth, a
 * phone authorization record (cipher plus count) is needed, the count is persisted after every
 * send, and the OBU refuses a count it has already seen. lock() fetches the supported commands and
 * builds LOCK from the stored payload. authorizedPhone() authorizes the phone, turns the adapter
 * shadow on and starts ObuLink monitoring. Outcomes are read from code(), the keyfob command
 * status table and the cloud's collections.
 */
package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.bluetooth.ObuLink;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageReceiver;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AuthorizationDeviceRecordContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.BluetoothPairedDeviceContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeyfobCommandContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeyfobSupportedCommandsContent;
import com.jalvono.delphi.obu.data.db.keyfob.AuthorizationDeviceCountDbWriter;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriter;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobSupportedCommandsDbWriter;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.AuthorizationDeviceRecord;
import com.jalvono.delphi.obu.util.Base64Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.code;
import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyfob requests of driver1 (vehicle 3001 with OBU 5001, which supports the six commands)
 * against the cloud stand-in and, for the Bluetooth path, the OBU link stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyfobRequestsTest {

    /**
     * Base64 address that authorizedPhone() authorizes. Its stored pairing row supplies the cipher
     * and starting count, and the pairing test matches it against the cloud.
     */
    private static final String PHONE = "ABEiqrvM"; // paired with OBU 5001 in the seed

    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * The supported-commands request runs first so a LOCK row exists. Its commandPayload is then
     * used unchanged, so the command matches one the OBU supports. Any test that calls this also
     * leaves supported-command rows behind.
     */
    private KeylessRideCommand lock() {
        app.run(app.requests.getKeyfobSupportedCommands("1001", "3001", "5001"));
        List<Map<String, String>> stored = rows(KeyfobSupportedCommandsContent.CONTENT_URI, "labelFunction = ?", "LOCK");
        return new KeylessRideCommand("LOCK", stored.get(0).get("commandPayload"));
    }

    /**
     * Reads the whole status table; tests look at row 0 right after a send.
     */
    private static List<Map<String, String>> commandStatus() {
        return rows(KeyfobCommandContent.CONTENT_URI, null);
    }

    @Test
    public void supportedCommandsReplaceTheObusStoredOnes() {
        // Stale entry for the same OBU 5001, but under vehicle 2999 with a single TRUNK command.
        // It is saved straight through the writer so the table already holds a row before the
        // fetch.
        KeyfobSupportedCommandsDetail stale = new KeyfobSupportedCommandsDetail();
        stale.userId = "1001";
        stale.vehicleId = "2999";
        stale.obuId = "5001";
        stale.keyfobCommands = Collections.singletonList(new KeyfobCommand("TRUNK", "b2xk"));
        app.device.inject(KeyfobSupportedCommandsDbWriter.class).save(stale, false);

        Bundle result = app.run(app.requests.getKeyfobSupportedCommands("1001", "3001", "5001"));

        assertEquals(200, code(result));
        List<Map<String, String>> stored = rows(KeyfobSupportedCommandsContent.CONTENT_URI, "obuId = ?", "5001");
        // Six rows, with the last one under vehicle 3001, show that the fetch replaced the stale
        // row. Had it been added instead, there would be seven rows.
        assertEquals(6, stored.size());
        assertEquals("UNLOCK", stored.get(0).get("labelFunction"));
        assertEquals("3001", stored.get(5).get("vehicleId"));
    }

    @Test
    public void aNetworkCommandIsRecordedAtTheCloudAndEndsFinished() {
        Bundle result = app.run(app.requests.sendKeyfobCommandOverTcp("1001", "3001", "5001", lock()));

        assertEquals(200, code(result));
        // The cloud document is looked up by the string obuID "5001", and its labelFunction must
        // be the LOCK that was sent.
        assertEquals("LOCK", Json.str(app.cloud().find("keyfobCommandsSent", "obuID", "5001"), "labelFunction"));
        List<Map<String, String>> status = commandStatus();
        assertEquals(1, status.size());
        // One status row is expected after one send, with _status "0" recorded alongside result
        // code 200.
        assertEquals("0", status.get(0).get("_status"));
        assertEquals("200", status.get(0).get("_resultCode"));
        assertEquals("LOCK", status.get(0).get("commandLabel"));
    }

    @Test
    public void aCommandTheObuDoesNotKnowOrCannotReachFails() {
        // The LOCK label carries a payload that is not among the OBU's supported ones. The 400
        // shows in the status row read straight away.
        Bundle forged = app.run(app.requests.sendKeyfobCommandOverTcp("1001", "3001", "5001",
                new KeylessRideCommand("LOCK", "Zm9yZ2Vk")));
        assertEquals("400", commandStatus().get(0).get("_resultCode"));
        // A null command is answered with code -1, as asserted below.
        Bundle none = app.run(app.requests.sendKeyfobCommandOverTcp("1001", "3001", "5001", null));
        // OBU 5003, out of reach, fitted in driver1's car instead
        app.cloud().find("vehicles", "vehicleID", 3001).addProperty("connectedDeviceID", 5003);
        // Both links are rewritten, the vehicle's connectedDeviceID and the OBU's userID, so 5003
        // belongs to user 1001's vehicle 3001. The send then fails with 504 instead of being
        // refused on ownership.
        app.cloud().find("obus", "obuID", "5003").addProperty("userID", 1001);
        // The payload is the second supported command the cloud lists for 5003. That makes reach
        // the only thing wrong with this send.
        Bundle unreachable = app.run(app.requests.sendKeyfobCommandOverTcp("1001", "3001", "5003",
                new KeylessRideCommand("LOCK", Json.str(app.cloud().where("keyfobSupportedCommands", "obuID", "5003").get(1),
                        "commandPayloadBase64"))));

        assertEquals(400, code(forged));
        assertEquals(-1, code(none));
        assertEquals(504, code(unreachable));
        // None of the three failed sends, including the forged one, leaves a record at the cloud.
        assertEquals(0, app.cloud().list("keyfobCommandsSent").size());
    }

    /** Authorizes this phone for OBU 5001 and brings the link up, as the settings and keyfob screens do. */
    private AuthorizationDeviceRecord authorizedPhone() {
        // Authorizing stores the pairing row, including the cipher and starting count that the
        // returned record is built from.
        app.run(app.requests.authorizeDevice(new ExtendedPairedDevice("1001", "5001", "Dana's Pixel 8", PHONE)));
        Map<String, String> row = rows(BluetoothPairedDeviceContent.CONTENT_URI, "bluetoothDeviceAddressBase64 = ?", PHONE).get(0);
        // The adapter shadow is turned on before monitoring starts. The link-down test later turns
        // it off to get a -1 result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ObuLink.getInstance(RuntimeEnvironment.getApplication()).startMonitoring("5001");
        // The record is rebuilt from stored text: the cipher is decoded from Base64 and the
        // starting count is parsed as an int.
        return new AuthorizationDeviceRecord(new Cipher(Base64Util.decode(row.get("cipher"))),
                new Count(Integer.parseInt(row.get("startingCount"))), "5001", PHONE);
    }

    @Test
    public void aBluetoothCommandGoesToTheObuUnderANewCountEachTime() {
        AuthorizationDeviceRecord phone = authorizedPhone();
        KeylessRideCommand lock = lock();

        // The same record object is passed to both sends. The advancing count is checked in the
        // AuthorizationDeviceRecordContent table.
        Bundle first = app.run(app.requests.sendKeyfobCommandOverBluetooth("1001", "3001", "5001", lock, phone));
        Bundle second = app.run(app.requests.sendKeyfobCommandOverBluetooth("1001", "3001", "5001", lock, phone));

        assertEquals(200, code(first));
        assertEquals(200, code(second));
        Map<String, String> counts = rows(AuthorizationDeviceRecordContent.CONTENT_URI, null).get(0);
        // Two sends advance the stored count by two; for example, a starting count of 10 ends at
        // currentCount 12.
        assertEquals(phone.getStartingCount().getValue() + 2, Integer.parseInt(counts.get("currentCount")));
        assertEquals("200", commandStatus().get(0).get("_resultCode"));
        // The Bluetooth route bypasses the cloud, so no keyfobCommandsSent document exists for
        // 5001.
        assertNull(app.cloud().find("keyfobCommandsSent", "obuID", "5001"));
    }

    @Test
    public void theObuRefusesACountItAcceptedBefore() {
        AuthorizationDeviceRecord phone = authorizedPhone();
        KeylessRideCommand lock = lock();
        app.run(app.requests.sendKeyfobCommandOverBluetooth("1001", "3001", "5001", lock, phone));
        // Deleting the persisted count rows leaves only the phone record, so the next send repeats
        // a count the OBU has already accepted.
        RuntimeEnvironment.getApplication().getContentResolver().delete(AuthorizationDeviceRecordContent.CONTENT_URI, null, null);

        Bundle replayed = app.run(app.requests.sendKeyfobCommandOverBluetooth("1001", "3001", "5001", lock, phone));

        assertEquals(409, code(replayed));
    }

    @Test
    public void bluetoothFailsWithoutTheLinkAndTimesOutWithoutAnAnswer() {
        AuthorizationDeviceRecord phone = authorizedPhone();
        Gson gson = new Gson();
        // The processor is called directly, so its input Bundle is built by hand. Ids go in as
        // strings, and the command and authorization record go in as Gson JSON.
        Bundle request = new Bundle();
        request.putString("com.jalvono.delphi.obu.extra.userId", "1001");
        request.putString("com.jalvono.delphi.obu.extra.vehicleId", "3001");
        request.putString("com.jalvono.delphi.obu.extra.obuId", "5001");
        request.putString("com.jalvono.delphi.obu.extra.keyfobCommand", gson.toJson(lock()));
        request.putString("com.jalvono.delphi.obu.extra.authorizationDeviceRecord", gson.toJson(phone));
        // This receiver's start and stop do nothing, so no OBU message ever reaches the processor.
        KeyfobCommandBluetoothProcessor silentObu = new KeyfobCommandBluetoothProcessor(RuntimeEnvironment.getApplication(),
                app.device.inject(KeyfobCommandDbWriter.class), app.device.inject(AuthorizationDeviceCountDbWriter.class),
                new ObuMessageReceiver() {
                    public void start(OnObuMessageReceivedListener listener) {
                    }

                    public void stop() {
                    }
                }, "200");

        // With the adapter on but no answer coming, the send ends with -3, and that code is also
        // written to the status row.
        Bundle timedOut = silentObu.process(request, new ResultOnlyRequestProcessorCallback());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter turned off, the same request fails with -1 instead of waiting.
        Bundle linkDown = silentObu.process(request, new ResultOnlyRequestProcessorCallback());

        assertEquals(-3, code(timedOut));
        assertEquals("-3", commandStatus().get(0).get("_resultCode"));
        assertEquals(-1, code(linkDown));
    }

    @Test
    public void pairingListAuthorizationAndUnpairingReachTheStoredDevices() {
        // The order matters: list, authorize this phone, unpair the other address, then try to
        // authorize that removed address, which gives 404.
        Bundle listed = app.run(app.requests.getPairedDevices(new PairedDevices("1001", "5001")));
        authorizedPhone();
        Bundle unpaired = app.run(app.requests.unpairDevice(new ExtendedPairedDevice("1001", "5001", null, "ECEyQ1Rl")));
        Bundle unknown = app.run(app.requests.authorizeDevice(new ExtendedPairedDevice("1001", "5001", "x", "ECEyQ1Rl")));

        assertEquals(200, code(listed));
        assertEquals(200, code(unpaired));
        assertEquals(404, code(unknown));
        List<Map<String, String>> stored = rows(BluetoothPairedDeviceContent.CONTENT_URI, "obuID = ?", "5001");
        // Only the authorized phone is left for OBU 5001, stored with its name, authorized flag 1
        // and the same cipher the cloud holds.
        assertEquals(1, stored.size());
        assertEquals("Dana's Pixel 8", stored.get(0).get("friendlyName"));
        assertEquals("1", stored.get(0).get("authorized"));
        assertEquals(Json.str(app.cloud().find("pairedDevices", "bluetoothDeviceAddressBase64", PHONE), "cipher"),
                stored.get(0).get("cipher"));
    }
}
