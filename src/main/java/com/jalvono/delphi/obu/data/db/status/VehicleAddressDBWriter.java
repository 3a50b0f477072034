package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.Address;

/**
 * Stores the street address of a vehicle's location, one row per vehicle: a new address
 * replaces the vehicle's stored one.
 */
public class VehicleAddressDBWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.VehicleAddressContent.CONTENT_URI;

    @Inject
    public VehicleAddressDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void save(String vehicleId, Address address) {
        newDeleteOperation(CONTENT_URI, "vehicleId = ?", new String[] { vehicleId });
        newInsertOperation(CONTENT_URI, DelphiObuContent.VehicleAddressContent.getContentValues(vehicleId, address));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }
}
