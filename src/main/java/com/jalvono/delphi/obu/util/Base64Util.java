package com.jalvono.delphi.obu.util;

import android.util.Base64;

/**
 * Base64 without line breaks, as the cloud and the paired-device table carry keys and Bluetooth
 * addresses, and as the Ivox sign-on sends its public key and signed token.
 */
public final class Base64Util {

    private Base64Util() {
    }

    /** The bytes of Base64 text; IllegalArgumentException when it is not Base64. */
    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** The same as {@link #encode(byte[])}: Base64 text without line breaks. */
    public static String encodeToBase64String(byte[] bytes) {
        return encode(bytes);
    }
}
