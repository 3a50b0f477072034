package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;

import java.util.List;

/**
 * Stores the mobile devices paired with an OBU, one row per device, keyed by the OBU id and the
 * device's Base64 Bluetooth address; the keyfob screen reads a device's authorization from them.
 */
public class BluetoothPairedDeviceDbWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.BluetoothPairedDeviceContent.CONTENT_URI;
    private static final String SELECTION_DEVICE = "obuID = ? AND bluetoothDeviceAddressBase64 = ?";

    @Inject
    public BluetoothPairedDeviceDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /** Replaces every device stored for the OBU by the given ones, in one batch. */
    public void saveAll(String obuId, List<ExtendedPairedDevice> devices) {
        newDeleteOperation(CONTENT_URI, "obuID = ?", new String[] {obuId});
        if (devices != null) {
            for (ExtendedPairedDevice device : devices) {
                newInsertOperation(CONTENT_URI, getContentValues(obuId, device));
            }
        }
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    /** Replaces the row of one device (by OBU id and address), or adds it. */
    public void save(ExtendedPairedDevice device) {
        newDeleteOperation(CONTENT_URI, SELECTION_DEVICE, new String[] {device.obuId, device.bluetoothDeviceAddressBase64});
        newInsertOperation(CONTENT_URI, getContentValues(device.obuId, device));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    /** Removes the row of one device. */
    public void delete(String obuId, String bluetoothDeviceAddressBase64) {
        newDeleteOperation(CONTENT_URI, SELECTION_DEVICE, new String[] {obuId, bluetoothDeviceAddressBase64});
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    /**
     * The row of a device. The keyfob screen matches friendlyName against the first 15
     * characters of this phone's Bluetooth name, so the name is stored cut to 15 characters; an
     * unauthorized device keeps no cipher and count.
     */
    static ContentValues getContentValues(String obuId, ExtendedPairedDevice device) {
        ContentValues cv = new ContentValues();
        cv.put("obuID", obuId);
        String name = device.friendlyName;
        cv.put("friendlyName", name != null && name.length() > 15 ? name.substring(0, 15) : name);
        cv.put("authorized", device.authorized ? 1 : 0);
        cv.put("bluetoothDeviceAddressBase64", device.bluetoothDeviceAddressBase64);
        if (device.authorized) {
            cv.put("startingCount", device.startingCount);
            cv.put("cipher", device.cipher);
        } else {
            cv.putNull("startingCount");
            cv.putNull("cipher");
        }
        return cv;
    }
}
