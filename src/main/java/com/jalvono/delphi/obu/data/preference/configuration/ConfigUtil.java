package com.jalvono.delphi.obu.data.preference.configuration;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import roboguice.util.Ln;

/**
 * Obfuscates values kept in the preferences (the session token) so they are not stored in plain
 * text: AES with a key derived from the installation id and a random IV, stored as Base64 of IV,
 * cipher text and an HMAC over both (keyed from the installation id too). A value stored under
 * another installation id, or damaged, fails the HMAC and reads back as "".
 */
final class ConfigUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final String MAC = "HmacSHA256";
    private static final int MAC_LENGTH = 32;

    private ConfigUtil() {
        throw new AssertionError();
    }

    /**
     * Null or "" is returned as it is.
     */
    static String obfuscate(String installationId, String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(installationId), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
            byte[] stored = new byte[iv.length + encrypted.length + MAC_LENGTH];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            int signed = iv.length + encrypted.length;
            System.arraycopy(mac(installationId, stored, signed), 0, stored, signed, MAC_LENGTH);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot obfuscate the value", e);
        }
    }

    /**
     * Null or "" gives ""; a value that cannot be read back gives "" as well.
     */
    static String deObfuscate(String installationId, String stored) {
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            int signed = bytes.length - MAC_LENGTH;
            if (signed <= IV_LENGTH || !MessageDigest.isEqual(mac(installationId, bytes, signed),
                    Arrays.copyOfRange(bytes, signed, bytes.length))) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(installationId),
                    new IvParameterSpec(Arrays.copyOfRange(bytes, 0, IV_LENGTH)));
            return new String(cipher.doFinal(bytes, IV_LENGTH, signed - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Ln.w("The stored value could not be read back: %s", e.getMessage());
            return "";
        }
    }

    /** The cipher key: the first half of the installation id's SHA-256. */
    private static SecretKeySpec key(String installationId) throws GeneralSecurityException {
        return new SecretKeySpec(Arrays.copyOf(digest(installationId), 16), "AES");
    }

    /** The HMAC of the first length bytes, keyed with the second half of the installation id's SHA-256. */
    private static byte[] mac(String installationId, byte[] bytes, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(MAC);
        mac.init(new SecretKeySpec(Arrays.copyOfRange(digest(installationId), 16, 32), MAC));
        mac.update(bytes, 0, length);
        return mac.doFinal();
    }

    private static byte[] digest(String installationId) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256")
                .digest((installationId == null ? "" : installationId).getBytes(UTF_8));
    }
}
