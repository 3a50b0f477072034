package com.jalvono.delphi.obu.ui.keyfob.bluetooth;

import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;

/**
 * The authorization of this mobile device to send keyfob commands to one OBU over Bluetooth: the
 * cipher it shares with the OBU, the count its commands start from, the OBU id and the device's
 * Bluetooth address (Base64) as the OBU knows it.
 */
public class AuthorizationDeviceRecord {

    private Cipher cipher;
    private Count startCount;
    private String obuId;
    private String deviceBTAddressBase64;

    public AuthorizationDeviceRecord(Cipher cipher, Count startingCount, String obuId, String deviceBTAddressBase64) {
        this.cipher = cipher;
        this.startCount = startingCount;
        this.obuId = obuId;
        this.deviceBTAddressBase64 = deviceBTAddressBase64;
    }

    /** An empty record. */
    public AuthorizationDeviceRecord() {
    }

    public Cipher getCipher() {
        return cipher;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public Count getStartingCount() {
        return startCount;
    }

    public void setStartingCount(Count startingCount) {
        this.startCount = startingCount;
    }

    public String getObuId() {
        return obuId;
    }

    public void setObuId(String obuId) {
        this.obuId = obuId;
    }

    public String getDeviceBTAddressBase64() {
        return deviceBTAddressBase64;
    }

    public void setDeviceBTAddressBase64(String deviceBTAddressBase64) {
        this.deviceBTAddressBase64 = deviceBTAddressBase64;
    }
}
