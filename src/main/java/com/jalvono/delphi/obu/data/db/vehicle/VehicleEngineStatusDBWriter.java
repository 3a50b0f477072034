package com.jalvono.delphi.obu.data.db.vehicle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;

/**
 * Stores the latest engine readings of a vehicle, one row per vehicle.
 */
public class VehicleEngineStatusDBWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.VehicleStatusContent.CONTENT_URI;
    private static final String SELECTION = "vehicleId = ?";

    @Inject
    public VehicleEngineStatusDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void save(long vehicleId, VehicleEngineStatus vehicleEngineStatus, boolean deleteFirst) {
        save(String.valueOf(vehicleId), vehicleEngineStatus, deleteFirst);
    }

    /**
     * With deleteFirst the vehicle's rows are replaced by these readings in one batch; otherwise
     * the vehicle's row is updated, or inserted when there is none. Null readings write nothing.
     */
    public void save(String vehicleId, VehicleEngineStatus vehicleEngineStatus, boolean deleteFirst) {
        if (vehicleEngineStatus == null) {
            return;
        }
        ContentValues values = DelphiObuContent.VehicleStatusContent.getContentValues(vehicleId, vehicleEngineStatus);
        String[] selectionArgs = {vehicleId};
        if (deleteFirst) {
            newDeleteOperation(CONTENT_URI, SELECTION, selectionArgs);
            newInsertOperation(CONTENT_URI, values);
            applyBatchOperations(DelphiObuContent.AUTHORITY);
        } else if (update(CONTENT_URI, values, SELECTION, selectionArgs) == 0) {
            insert(CONTENT_URI, values);
        }
    }
}
