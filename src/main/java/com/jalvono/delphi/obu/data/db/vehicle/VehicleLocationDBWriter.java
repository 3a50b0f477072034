package com.jalvono.delphi.obu.data.db.vehicle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

/**
 * Stores the last known location of a vehicle, one row per vehicle.
 */
public class VehicleLocationDBWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.VehicleLocationContent.CONTENT_URI;
    private static final String SELECTION = "vehicleId = ?";

    @Inject
    public VehicleLocationDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void save(long vehicleId, VehicleLocation vehicleLocation, boolean deleteFirst) {
        save(String.valueOf(vehicleId), vehicleLocation, deleteFirst);
    }

    /**
     * With deleteFirst the vehicle's rows are replaced by this location in one batch; otherwise
     * the vehicle's row is updated, or inserted when there is none. A null location writes
     * nothing.
     */
    public void save(String vehicleId, VehicleLocation vehicleLocation, boolean deleteFirst) {
        if (vehicleLocation == null) {
            return;
        }
        ContentValues values = DelphiObuContent.VehicleLocationContent.getContentValues(vehicleId, vehicleLocation);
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
