package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleStaticMap;

/**
 * Stores the static map image of a vehicle's location (where the image file is and what it
 * shows), one row per vehicle: a new map replaces the vehicle's stored one.
 */
public class VehicleStaticMapDBWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.VehicleStaticMapContent.CONTENT_URI;

    @Inject
    public VehicleStaticMapDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void save(String vehicleId, VehicleStaticMap vehicleStaticMap) {
        newDeleteOperation(CONTENT_URI, "vehicleId = ?", new String[] { vehicleId });
        newInsertOperation(CONTENT_URI, DelphiObuContent.VehicleStaticMapContent.getContentValues(vehicleId, vehicleStaticMap));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }
}
