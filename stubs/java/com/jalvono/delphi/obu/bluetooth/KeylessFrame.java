/*
 * Stand-in for the OBU Bluetooth library (a device library that is not served): the frames of
 * the keyless link, a signed and encrypted command frame and the OBU's acknowledgement.
 */
package com.jalvono.delphi.obu.bluetooth;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Builds and reads keyless-link frames.
 * <p>Command frame: 0xA5, address length (1 byte), the paired device's Bluetooth address, the
 * count (4 bytes), payload length (2 bytes), the payload encrypted with the count, then the
 * 8-byte signature of everything before it.</p>
 * <p>Acknowledgement: 0x5A, the count it answers (4 bytes), a status byte.</p>
 */
public final class KeylessFrame {

    static final byte COMMAND = (byte) 0xA5;
    static final byte ACKNOWLEDGEMENT = (byte) 0x5A;
    static final int SIGNATURE_LENGTH = 8;

    /** Status: the command was carried out. */
    public static final int STATUS_ACCEPTED = 0;
    /** Status: the count was not above the last one accepted from this device. */
    public static final int STATUS_REPLAYED_COUNT = 1;
    /** Status: the frame could not be read. */
    public static final int STATUS_MALFORMED = 2;

    private KeylessFrame() {
    }

    /** The command frame carrying this payload from the device with this address. */
    public static byte[] buildCommandFrame(Cipher cipher, Count count, byte[] deviceAddress, byte[] payload) {
        if (deviceAddress.length > 255 || payload.length > 0xFFFF) {
            throw new IllegalArgumentException("address or payload too long");
        }
        byte[] encrypted = cipher.encrypt(count, payload);
        ByteBuffer body = ByteBuffer.allocate(1 + 1 + deviceAddress.length + 4 + 2 + encrypted.length);
        body.put(COMMAND).put((byte) deviceAddress.length).put(deviceAddress).put(count.toBytes())
                .putShort((short) encrypted.length).put(encrypted);
        byte[] unsigned = body.array();
        byte[] frame = Arrays.copyOf(unsigned, unsigned.length + SIGNATURE_LENGTH);
        System.arraycopy(cipher.sign(unsigned), 0, frame, unsigned.length, SIGNATURE_LENGTH);
        return frame;
    }

    /** The acknowledgement in the data, or null when the data is not one. */
    public static Acknowledgement parseAcknowledgement(byte[] data) {
        if (data == null || data.length != 6 || data[0] != ACKNOWLEDGEMENT) {
            return null;
        }
        int count = ByteBuffer.wrap(data, 1, 4).getInt();
        return new Acknowledgement(new Count(count), data[5] & 0xFF);
    }

    static byte[] buildAcknowledgement(int count, int status) {
        return ByteBuffer.allocate(6).put(ACKNOWLEDGEMENT).putInt(count).put((byte) status).array();
    }

    /** An OBU's answer to one command frame. */
    public static class Acknowledgement {
        private final Count count;
        private final int status;

        Acknowledgement(Count count, int status) {
            this.count = count;
            this.status = status;
        }

        /** The count of the frame answered. */
        public Count getCount() {
            return count;
        }

        public int getStatus() {
            return status;
        }

        public boolean isAccepted() {
            return status == STATUS_ACCEPTED;
        }
    }
}
