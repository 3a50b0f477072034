/*
 * Builds an AuthorizationDeviceCountRecord from the first row of a query result, and turns a
 * record into the column values for a row. Both directions use the same column names. The cipher
 * key goes through Base64 with the same NO_WRAP flag each way, and a null cipher or count is
 * written as a NULL column and read back as null. A record written by getContentValues and read by
 * fromCursor therefore keeps its OBU id, address, key bytes and both counts.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceCountRecord;

/**
 * Converts authorization device count records to and from rows of the authorizationDeviceRecord
 * table: the cipher key is stored Base64-encoded, the counts as integers.
 */
final class AuthorizationDeviceCountRecordMapper {

    /**
     * Only static helpers are used, so the class is never instantiated.
     */
    private AuthorizationDeviceCountRecordMapper() {
    }

    /**
     * Reads the first row and closes the cursor.
     *
     * @return the record, or null for a null cursor or no row
     */
    static AuthorizationDeviceCountRecord fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // The finally block closes the cursor on every path out of the try: the no-row return, the
        // normal return and an exception from a column read.
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String cipherBase64 = cursor.getString(cursor.getColumnIndex("cipher"));
            // The string is decoded with NO_WRAP, the same flag getContentValues encodes with, so
            // the stored text has no line breaks to handle.
            Cipher cipher = cipherBase64 == null ? null : new Cipher(Base64.decode(cipherBase64, Base64.NO_WRAP));
            String obuId = cursor.getString(cursor.getColumnIndex("obuId"));
            String address = cursor.getString(cursor.getColumnIndex("deviceBTAddrBase64"));
            Count startingCount = readCount(cursor, "startingCount");
            Count currentCount = readCount(cursor, "currentCount");

            AuthorizationDeviceCountRecord record = new AuthorizationDeviceCountRecord();
            record.setCipher(cipher);
            record.setObuId(obuId);
            record.setDeviceBTAddressBase64(address);
            record.setStartingCount(startingCount);
            record.setCurrentCount(currentCount);
            return record;
        } finally {
            cursor.close();
        }
    }

    static ContentValues getContentValues(AuthorizationDeviceCountRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("obuId", record.getObuId());
        cv.put("deviceBTAddrBase64", record.getDeviceBTAddressBase64());
        Cipher cipher = record.getCipher();
        // The key bytes are encoded as one unbroken Base64 line, which fromCursor decodes back to
        // the same bytes.
        cv.put("cipher", cipher == null ? null : Base64.encodeToString(cipher.getKey(), Base64.NO_WRAP));
        Count startingCount = record.getStartingCount();
        cv.put("startingCount", startingCount == null ? null : startingCount.getValue());
        Count currentCount = record.getCurrentCount();
        cv.put("currentCount", currentCount == null ? null : currentCount.getValue());
        return cv;
    }

    private static Count readCount(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // The isNull check is needed because getInt returns 0 for a NULL column, which would turn
        // a missing count into a real count of 0.
        return cursor.isNull(index) ? null : new Count(cursor.getInt(index));
    }
}
