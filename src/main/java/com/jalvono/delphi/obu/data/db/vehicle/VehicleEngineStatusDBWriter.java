package com.jalvono.delphi.obu.data.db.vehicle;

import android.content.ContentResolver;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;

/**
 * Stores the latest engine readings of a vehicle, one row per vehicle.
 */
public class VehicleEngineStatusDBWriter extends VehicleRowDBWriter {

    @Inject
    public VehicleEngineStatusDBWriter(ContentResolver contentResolver) {
        super(contentResolver, DelphiObuContent.VehicleStatusContent.CONTENT_URI);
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
        saveRow(vehicleId, DelphiObuContent.VehicleStatusContent.getContentValues(vehicleId, vehicleEngineStatus), deleteFirst);
    }
}
