package com.jalvono.delphi.obu.data.db.vehicle;

import android.content.ContentResolver;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

/**
 * Stores the last known location of a vehicle, one row per vehicle.
 */
public class VehicleLocationDBWriter extends VehicleRowDBWriter {

    @Inject
    public VehicleLocationDBWriter(ContentResolver contentResolver) {
        super(contentResolver, DelphiObuContent.VehicleLocationContent.CONTENT_URI);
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
        saveRow(vehicleId, DelphiObuContent.VehicleLocationContent.getContentValues(vehicleId, vehicleLocation), deleteFirst);
    }
}
