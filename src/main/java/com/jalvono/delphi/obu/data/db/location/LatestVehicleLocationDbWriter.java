package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

import java.util.Collections;
import java.util.List;

/**
 * Stores the latest locations the cloud reports for the user's vehicles, each under its own
 * vehicleId. A location older than the one already stored for its vehicle is skipped, so a late
 * answer never moves a vehicle back.
 */
public class LatestVehicleLocationDbWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.VehicleLocationContent.CONTENT_URI;
    private static final String SELECTION = "vehicleId = ?";

    @Inject
    public LatestVehicleLocationDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * @return true when the location was stored
     */
    public boolean save(VehicleLocation vehicleLocation) {
        return save(Collections.singletonList(vehicleLocation)) == 1;
    }

    /**
     * Replaces the stored location of each vehicle in the list by its newer one, all in one
     * batch (under VEHICLE_ROW_LOCK, as the other location writer). Null entries are skipped.
     *
     * @return the number of locations stored
     */
    public int save(List<VehicleLocation> vehicleLocations) {
        synchronized (VEHICLE_ROW_LOCK) {
            return saveNewer(vehicleLocations);
        }
    }

    private int saveNewer(List<VehicleLocation> vehicleLocations) {
        int stored = 0;
        if (vehicleLocations == null) {
            return stored;
        }
        for (VehicleLocation location : vehicleLocations) {
            if (location == null) {
                continue;
            }
            String vehicleId = String.valueOf(location.vehicleId);
            if (isOlderThanStored(vehicleId, location)) {
                continue;
            }
            String[] selectionArgs = {vehicleId};
            newDeleteOperation(CONTENT_URI, SELECTION, selectionArgs);
            newInsertOperation(CONTENT_URI,
                    DelphiObuContent.VehicleLocationContent.getContentValues(vehicleId, location));
            stored++;
        }
        if (stored > 0) {
            applyBatchOperations(DelphiObuContent.AUTHORITY);
        }
        return stored;
    }

    /**
     * True when the stored location of the vehicle was observed after this one. A location
     * without a date never counts as older.
     */
    private boolean isOlderThanStored(String vehicleId, VehicleLocation location) {
        if (location.dateObserved == null) {
            return false;
        }
        Cursor cursor = getContentResolver().query(CONTENT_URI, new String[]{"dateObserved"},
                SELECTION + " AND dateObserved > ?",
                new String[]{vehicleId, String.valueOf(location.dateObserved.getTime())}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
