/*
 * Stores one vehicle snapshot received for a user. It first applies a batch that updates the
 * vehicle row, updates the connected device row when its hotspot mode is known, and replaces the
 * vehicle's data masks. It then hands location, engine status, trouble codes, alerts and recent
 * trips to their own writers. Each of those writers applies its own changes, so the whole save is
 * not one transaction.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriter;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleEngineStatusDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.domain.model.status.DataMask;
import com.jalvono.delphi.obu.domain.model.status.VehicleSnapshot;

import java.util.ArrayList;

public class VehicleInfoDBWriter {

    private ContentResolver contentResolver;
    private VehicleLocationDBWriter vehicleLocationDBWriter;
    private VehicleEngineStatusDBWriter vehicleEngineStatusDBWriter;
    private VehicleAlertsDBWriter vehicleAlertsDBWriter;
    private RecentTripsDBWriter recentTripsDBWriter;
    private DTCDBWriter dtcdbWriter;
    private ArrayList<ContentProviderOperation> contentProviderOperationList;

    @Inject
    public VehicleInfoDBWriter(ContentResolver contentResolver, VehicleLocationDBWriter vehicleLocationDBWriter,
                               VehicleEngineStatusDBWriter vehicleEngineStatusDBWriter, VehicleAlertsDBWriter vehicleAlertsDBWriter,
                               RecentTripsDBWriter recentTripsDBWriter, DTCDBWriter dtcdbWriter
    ) {
        this.contentResolver = contentResolver;
        this.vehicleLocationDBWriter = vehicleLocationDBWriter;
        this.vehicleEngineStatusDBWriter = vehicleEngineStatusDBWriter;
        this.vehicleAlertsDBWriter = vehicleAlertsDBWriter;
        this.recentTripsDBWriter = recentTripsDBWriter;
        this.dtcdbWriter = dtcdbWriter;
        contentProviderOperationList = new ArrayList<>();
    }

    public void save(String userId, VehicleSnapshot vehicleSnapshot) {
        // The numeric vehicle id becomes the selection argument for every table, for example 42
        // becomes "42".
        final String VEHICLE_ID = String.valueOf(vehicleSnapshot.vehicleId);
        // The connected device id is copied in before the vehicle values are built from
        // vehicleIdentification, so it is part of the update.
        vehicleSnapshot.vehicleIdentification.setConnectedDeviceId(vehicleSnapshot.connectedDeviceId);
        //Now update the vehicle with all of the VehicleIdentification data.
        contentProviderOperationList.add(ContentProviderOperation
                .newUpdate(DelphiObuContent.VehicleContent.CONTENT_URI)
                .withValues(DelphiObuContent.VehicleContent.getContentValues(userId, vehicleSnapshot.vehicleIdentification))
                .withSelection("vehicleId = ?", new String[]{VEHICLE_ID}).build());

        // The device row is updated only for the hotspot modes "DISABLED" or "ENABLED", in any
        // letter case. Any other mode, or no connected device at all, leaves that row untouched.
        if (vehicleSnapshot.connectedDevice != null
                && (vehicleSnapshot.connectedDevice.hotspotMode.equalsIgnoreCase("DISABLED") || vehicleSnapshot.connectedDevice.hotspotMode
                .equalsIgnoreCase("ENABLED"))) {

            contentProviderOperationList.add(ContentProviderOperation.newUpdate(DelphiObuContent.ObuContent.CONTENT_URI)
                    .withValues(DelphiObuContent.ObuContent.getContentValues(userId, vehicleSnapshot.connectedDevice))
                    .withSelection("obuId = ? AND userId = ?",
                            new String[]{String.valueOf(vehicleSnapshot.connectedDevice.obuId), userId}).build());
        }

        //Get the maskList to delete it from the DB based on the same vehicleId.
        contentProviderOperationList.add(ContentProviderOperation
                .newDelete(DelphiObuContent.DataMaskContent.CONTENT_URI)
                .withSelection("vehicleId = ?", new String[]{VEHICLE_ID}).build());

        //Insert the new dataMaskList
        if (vehicleSnapshot.dataMaskList != null && !vehicleSnapshot.dataMaskList.isEmpty()) {
            // The delete queued above runs first in the batch, so these inserts become the only
            // data masks of the vehicle; with a null or empty list, the vehicle is left with no
            // data masks.
            for (DataMask dataMask : vehicleSnapshot.dataMaskList) {
                contentProviderOperationList.add(ContentProviderOperation
                        .newInsert(DelphiObuContent.DataMaskContent.CONTENT_URI)
                        .withValues(DelphiObuContent.DataMaskContent.getContentValues(VEHICLE_ID, dataMask.available, dataMask.categoryEnum)).build());
            }
        }
        //apply changes up to this point.
        this.applyOperations();

        //Now save all of the newly received child tables.
        vehicleLocationDBWriter.save(VEHICLE_ID, vehicleSnapshot.vehicleLocation, false);
        // Child writes start only after the batch above has been applied, and each one is a
        // separate provider call.
        vehicleEngineStatusDBWriter.save(VEHICLE_ID, vehicleSnapshot.vehicleEngineStatus, true);
        // With true, DTCDBWriter deletes the vehicle's existing trouble codes before inserting the
        // snapshot's list in the same batch.
        dtcdbWriter.save(VEHICLE_ID, vehicleSnapshot.diagnosticTroubleCodeList, true);
        vehicleAlertsDBWriter.save(VEHICLE_ID, vehicleSnapshot.vehicleAlerts, true);
        recentTripsDBWriter.save(VEHICLE_ID, vehicleSnapshot.recentTripList, true);

    }

    private void applyOperations(){
        try {
            contentResolver.applyBatch(DelphiObuContent.AUTHORITY, contentProviderOperationList);
        } catch (Exception ex) {
            // Any batch failure is rethrown unchecked, so none of the child writers run after it.
            throw new RuntimeException(ex);
        }
    }
}
