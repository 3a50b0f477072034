/*
 * Stand-in for the OBU Bluetooth library (a device library that is not served): the hex
 * formatting the app calls when it logs OBU data.
 */
package com.jalvono.delphi.obu.bluetooth;

/**
 * Formats bytes as hexadecimal text for logs.
 */
public final class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    /** Upper-case hex, two digits a byte ("0A FF" is "0AFF"); "null" for a null array. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
