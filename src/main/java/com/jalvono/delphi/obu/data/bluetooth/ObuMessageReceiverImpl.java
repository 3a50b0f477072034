/*
 * Forwards byte payloads broadcast inside the app through LocalBroadcastManager to one listener.
 * start stores the listener and registers the inner receiver for the OBU data-received action.
 * Each matching broadcast has its byte-array extra logged as hex and handed to onMessageReceived,
 * which passes it to the listener while one is set. stop clears the listener before unregistering,
 * so anything still delivered in between is dropped.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.bluetooth.HexUtil;

public class ObuMessageReceiverImpl implements ObuMessageReceiver {
    private static final String TAG = ObuMessageReceiverImpl.class.getSimpleName();

    /**
     * The only action the receiver is registered for; onReceive checks against the same literal
     * string.
     */
    private IntentFilter intentFilter = new IntentFilter("com.jalvono.delphi.obu.action.ACTION_DATA_RECEIVED_FROM_OBU_DEVICE");

    private OnObuMessageReceivedListener listener;
    private Context context;

    @Inject
    public ObuMessageReceiverImpl(final Context context) {
        this.context = context;
    }

    @Override
    public void start(final OnObuMessageReceivedListener listener) {
        this.listener = listener;
        Log.d(TAG, String.format("start broadcast receiver with intent filter %s",
                intentFilter.getAction(0) == null ? "" : intentFilter.getAction(0).toString()));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void stop() {
        listener = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, String.format("Received broadcasted  from service: %s", "com.jalvono.delphi.obu.action.ACTION_DATA_RECEIVED_FROM_OBU_DEVICE"));

            // getByteArrayExtra returns null when the extra is missing, and that null is still
            // logged and forwarded.
            if ("com.jalvono.delphi.obu.action.ACTION_DATA_RECEIVED_FROM_OBU_DEVICE".equals(intent.getAction())) {
                final byte[] data = intent.getByteArrayExtra("com.jalvono.delphi.obu.extra.deviceData");
                Log.d(TAG, "Received broadcasted data from lib: " + HexUtil.bytesToHexString(data));
                onMessageReceived(data);
            }
        }
    };

    /**
     * Protected so subclasses can intercept payloads; the null check drops data arriving after
     * stop or before start.
     */
    protected void onMessageReceived(final byte[] data) {
        if (listener != null)
            listener.onObuMessageReceived(data);
    }
}
