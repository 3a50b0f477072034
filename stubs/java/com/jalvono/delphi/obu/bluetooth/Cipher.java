/*
 * Stand-in for the OBU Bluetooth library (a device library that is not served): the key a paired
 * device shares with its OBU, used to encrypt and sign keyfob frames with javax.crypto.
 */
package com.jalvono.delphi.obu.bluetooth;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A shared key (16, 24 or 32 bytes): AES in counter mode encrypts a payload, the frame count
 * making the nonce, and HMAC-SHA256 signs a frame.
 */
public class Cipher {

    private final byte[] key;

    public Cipher(byte[] key) {
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
            throw new IllegalArgumentException("cipher key must be 16, 24 or 32 bytes");
        }
        this.key = key.clone();
    }

    public byte[] getKey() {
        return key.clone();
    }

    /** The payload encrypted for the frame with this count. */
    public byte[] encrypt(Count count, byte[] plain) {
        return crypt(javax.crypto.Cipher.ENCRYPT_MODE, count, plain);
    }

    /** The payload of the frame with this count, decrypted. */
    public byte[] decrypt(Count count, byte[] encrypted) {
        return crypt(javax.crypto.Cipher.DECRYPT_MODE, count, encrypted);
    }

    /** The first 8 bytes of the HMAC-SHA256 of the data. */
    public byte[] sign(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(data), 8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] crypt(int mode, Count count, byte[] data) {
        try {
            byte[] nonce = new byte[16];
            System.arraycopy(count.toBytes(), 0, nonce, 0, 4);
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
            aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(nonce));
            return aes.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
