package com.jalvono.delphi.obu.data.bluetooth;

/**
 * Hands the data the OBU sends over the Bluetooth link to one listener, between start and stop.
 */
public interface ObuMessageReceiver {

    void start(OnObuMessageReceivedListener listener);

    void stop();

    /**
     * Receives each message from the OBU, on the thread that delivers it.
     */
    interface OnObuMessageReceivedListener {
        void onObuMessageReceived(byte[] data);
    }
}
