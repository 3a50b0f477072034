package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;

/**
 * Updates the identification columns of a stored vehicle.
 */
public class VehicleIdentificationDbWriter extends AbstractDBWriter {

    @Inject
    public VehicleIdentificationDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Updates the row of the vehicle.
     *
     * @return the number of rows changed (0 when the vehicle is not stored)
     */
    public int update(String userId, String vehicleId, VehicleIdentification identification) {
        return update(DelphiObuContent.VehicleContent.CONTENT_URI,
                DelphiObuContent.VehicleContent.getContentValues(userId, identification), "vehicleId = ?",
                new String[] {vehicleId});
    }
}
