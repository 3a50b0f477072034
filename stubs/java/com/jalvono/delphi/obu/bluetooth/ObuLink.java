/*
 * Stand-in for the OBU Bluetooth library (a device library that is not served): the Bluetooth
 * link to the vehicle's OBU. There is no OBU here, so the link plays the device's side: while it
 * is monitoring an OBU and the phone's Bluetooth is on it counts as connected, and it answers
 * each command frame as the OBU acknowledges one, from the frame itself and the counts it has
 * accepted before.
 */
package com.jalvono.delphi.obu.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process-wide link to one OBU. Data from the OBU is broadcast locally with the action
 * ACTION_DATA_RECEIVED_FROM_OBU_DEVICE and the bytes in EXTRA_DEVICE_DATA.
 */
public class ObuLink {

    public static final String ACTION_DATA_RECEIVED_FROM_OBU_DEVICE = "com.jalvono.delphi.obu.action.ACTION_DATA_RECEIVED_FROM_OBU_DEVICE";
    public static final String EXTRA_DEVICE_DATA = "com.jalvono.delphi.obu.extra.deviceData";

    private static ObuLink instance;

    private final Context context;
    private final ExecutorService deviceThread = Executors.newSingleThreadExecutor();
    /** The OBU's side: the last count accepted from each device address (hex). */
    private final Map<String, Integer> acceptedCounts = new HashMap<String, Integer>();
    private String monitoredObuId;

    private ObuLink(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ObuLink getInstance(Context context) {
        // A new application (a new process) gets a new link.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ObuLink(context);
        }
        return instance;
    }

    /** Starts keeping the link to this OBU up. */
    public synchronized void startMonitoring(String obuId) {
        monitoredObuId = obuId;
    }

    public synchronized void stopMonitoring() {
        monitoredObuId = null;
    }

    /** Whether the link to this OBU is up: it is monitored and the phone's Bluetooth is on. */
    public synchronized boolean isConnected(String obuId) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return obuId != null && obuId.equals(monitoredObuId) && adapter != null && adapter.isEnabled();
    }

    /**
     * Sends a frame to the monitored OBU; false when the link is down. The OBU's answer arrives
     * later as a local broadcast.
     */
    public boolean send(final byte[] frame) {
        if (!isConnected(monitoredObuId)) {
            return false;
        }
        deviceThread.execute(new Runnable() {
            @Override
            public void run() {
                byte[] answer = answer(frame);
                Intent intent = new Intent(ACTION_DATA_RECEIVED_FROM_OBU_DEVICE);
                intent.putExtra(EXTRA_DEVICE_DATA, answer);
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
            }
        });
        return true;
    }

    /** The OBU's acknowledgement of a command frame. */
    private byte[] answer(byte[] frame) {
        try {
            ByteBuffer in = ByteBuffer.wrap(frame);
            if (in.get() != KeylessFrame.COMMAND) {
                return KeylessFrame.buildAcknowledgement(0, KeylessFrame.STATUS_MALFORMED);
            }
            byte[] address = new byte[in.get() & 0xFF];
            in.get(address);
            int count = in.getInt();
            int payloadLength = in.getShort() & 0xFFFF;
            if (payloadLength == 0 || in.remaining() != payloadLength + KeylessFrame.SIGNATURE_LENGTH) {
                return KeylessFrame.buildAcknowledgement(count, KeylessFrame.STATUS_MALFORMED);
            }
            String device = HexUtil.bytesToHexString(address);
            synchronized (acceptedCounts) {
                Integer last = acceptedCounts.get(device);
                if (last != null && count <= last) {
                    return KeylessFrame.buildAcknowledgement(count, KeylessFrame.STATUS_REPLAYED_COUNT);
                }
                acceptedCounts.put(device, count);
            }
            return KeylessFrame.buildAcknowledgement(count, KeylessFrame.STATUS_ACCEPTED);
        } catch (RuntimeException e) {
            return KeylessFrame.buildAcknowledgement(0, KeylessFrame.STATUS_MALFORMED);
        }
    }
}
