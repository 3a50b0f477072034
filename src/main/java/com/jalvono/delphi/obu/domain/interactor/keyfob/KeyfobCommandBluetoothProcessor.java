package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.bluetooth.KeylessFrame;
import com.jalvono.delphi.obu.bluetooth.ObuLink;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageReceiver;
import com.jalvono.delphi.obu.data.db.keyfob.AuthorizationDeviceCountDbWriter;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriter;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceCountRecord;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.AuthorizationDeviceRecord;
import com.jalvono.delphi.obu.util.Base64Util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import roboguice.util.Ln;

/**
 * Request processor for worker type 19: sends a keyfob command straight to the OBU over the
 * Bluetooth link. Each command goes in a frame signed and encrypted with the cipher this device
 * shares with the OBU, under a count above every count this device used before with that OBU
 * (the stored count advances before the frame leaves, so no count is used twice). The result is
 * 200 when the OBU accepts the command, -3 when it does not answer in time, 409 when it refuses
 * the count, 400 when it cannot read the frame and -1 when the link is down or the request is
 * incomplete. The stored command status follows the command as the network path does.
 */
public class KeyfobCommandBluetoothProcessor implements Processor {

    static final int RESULT_TIMEOUT = -3;
    static final int RESULT_NOT_SENT = -1;

    private final Context context;
    private final KeyfobCommandDbWriter commandDbWriter;
    private final AuthorizationDeviceCountDbWriter countDbWriter;
    private final ObuMessageReceiver obuMessageReceiver;
    private final long timeoutMillis;
    private final Gson gson = new Gson();

    @Inject
    public KeyfobCommandBluetoothProcessor(Context context, KeyfobCommandDbWriter commandDbWriter,
                                           AuthorizationDeviceCountDbWriter countDbWriter,
                                           ObuMessageReceiver obuMessageReceiver,
                                           @Named("keyfob.bluetooth.timeoutMillis") String timeoutMillis) {
        this.context = context;
        this.commandDbWriter = commandDbWriter;
        this.countDbWriter = countDbWriter;
        this.obuMessageReceiver = obuMessageReceiver;
        this.timeoutMillis = Long.parseLong(timeoutMillis.trim());
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        String obuId = requestData.getString("com.jalvono.delphi.obu.extra.obuId");
        KeylessRideCommand command = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.keyfobCommand"),
                KeylessRideCommand.class);
        AuthorizationDeviceRecord authorization = gson.fromJson(
                requestData.getString("com.jalvono.delphi.obu.extra.authorizationDeviceRecord"), AuthorizationDeviceRecord.class);
        if (command == null || command.getCommandPayloadBase64() == null || authorization == null
                || authorization.getCipher() == null || authorization.getStartingCount() == null) {
            return callback.send(RESULT_NOT_SENT, null, null);
        }

        ObuLink link = ObuLink.getInstance(context);
        if (!link.isConnected(obuId)) {
            return callback.send(RESULT_NOT_SENT, null, null);
        }

        Count count = nextCount(authorization);
        byte[] frame = KeylessFrame.buildCommandFrame(authorization.getCipher(), count,
                Base64Util.decode(authorization.getDeviceBTAddressBase64()), Base64Util.decode(command.getCommandPayloadBase64()));

        commandDbWriter.save(userId, vehicleId, obuId, command, KeyfobCommandProcessor.STATUS_PENDING, 0, true);
        int resultCode = sendAndAwaitAcknowledgement(link, frame, count);
        commandDbWriter.save(userId, vehicleId, obuId, command, KeyfobCommandProcessor.STATUS_FINISHED, resultCode, true);
        return callback.send(resultCode, null, null);
    }

    /**
     * The count of this command: one above the last count used with the OBU, stored before use.
     * A new authorization (no record yet, or another starting count) starts again from its
     * starting count.
     */
    private Count nextCount(AuthorizationDeviceRecord authorization) {
        String obuId = authorization.getObuId();
        String address = authorization.getDeviceBTAddressBase64();
        Cipher cipher = authorization.getCipher();
        Count startingCount = authorization.getStartingCount();

        AuthorizationDeviceCountRecord record = countDbWriter.get(obuId, address);
        boolean newAuthorization = record == null || record.getCurrentCount() == null
                || !startingCount.equals(record.getStartingCount());
        if (newAuthorization) {
            record = new AuthorizationDeviceCountRecord(cipher, obuId, address, startingCount, startingCount);
        }
        record.incrementCount();
        if (newAuthorization) {
            countDbWriter.save(record, true);
        } else {
            countDbWriter.update(record);
        }
        return record.getCurrentCount();
    }

    private int sendAndAwaitAcknowledgement(ObuLink link, byte[] frame, final Count count) {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<KeylessFrame.Acknowledgement> acknowledgement = new AtomicReference<KeylessFrame.Acknowledgement>();
        obuMessageReceiver.start(new ObuMessageReceiver.OnObuMessageReceivedListener() {
            @Override
            public void onObuMessageReceived(byte[] data) {
                KeylessFrame.Acknowledgement received = KeylessFrame.parseAcknowledgement(data);
                // Other data on the link, or the answer to an older frame, is not ours.
                if (received != null && count.equals(received.getCount())) {
                    acknowledgement.set(received);
                    answered.countDown();
                }
            }
        });
        try {
            if (!link.send(frame)) {
                return RESULT_NOT_SENT;
            }
            if (!answered.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                return RESULT_TIMEOUT;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return RESULT_TIMEOUT;
        } finally {
            obuMessageReceiver.stop();
        }
        switch (acknowledgement.get().getStatus()) {
        case KeylessFrame.STATUS_ACCEPTED:
            return 200;
        case KeylessFrame.STATUS_REPLAYED_COUNT:
            Ln.w("OBU refused count %s", count);
            return 409;
        default:
            return 400;
        }
    }
}
