package com.jalvono.delphi.obu.data.db.vehicle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;

/**
 * Keeps one row per vehicle in a table: with deleteFirst the vehicle's rows are replaced by the
 * new one in one batch; otherwise its row is updated, or inserted when there is none (under
 * VEHICLE_ROW_LOCK).
 */
abstract class VehicleRowDBWriter extends AbstractDBWriter {

    private static final String SELECTION = "vehicleId = ?";

    private final Uri contentUri;

    VehicleRowDBWriter(ContentResolver contentResolver, Uri contentUri) {
        super(contentResolver);
        this.contentUri = contentUri;
    }

    void saveRow(String vehicleId, ContentValues values, boolean deleteFirst) {
        String[] selectionArgs = {vehicleId};
        synchronized (VEHICLE_ROW_LOCK) {
            if (deleteFirst) {
                newDeleteOperation(contentUri, SELECTION, selectionArgs);
                newInsertOperation(contentUri, values);
                applyBatchOperations(DelphiObuContent.AUTHORITY);
            } else if (update(contentUri, values, SELECTION, selectionArgs) == 0) {
                insert(contentUri, values);
            }
        }
    }
}
