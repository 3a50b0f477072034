package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * The purpose of this class is to write Vehicle Odometer obtained from perform
 * operation to the data store.
 *
 */
public class UpdateOdometerDBWriter {
    private ContentResolver contentResolver;
    private List<ContentProviderOperation> contentProviderOperationList;

    @Inject
    public UpdateOdometerDBWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        contentProviderOperationList = new ArrayList<>();
    }

    /**
     * This method is to update the db vehicle status with the odometer value
     *
     * @param vehicleId           Vehicle id for which vehicle status to be updated
     * @param vehicleEngineStatus vehicle status object which contains odometer data
     */
    public void save(String vehicleId, VehicleEngineStatus vehicleEngineStatus) {
        saveOdometerMiles(vehicleId, vehicleEngineStatus);
        applyBatchTransaction();
    }

    /**
     * This method is to update the odometer miles data
     *
     * @param vehicleId           Vehicle id
     * @param vehicleEngineStatus vehicle status object which contains odometer data
     */
    private void saveOdometerMiles(String vehicleId, VehicleEngineStatus vehicleEngineStatus) {
        Uri updateUri = DelphiObuContent.VehicleStatusContent.CONTENT_URI;
        String whereClause = "vehicleId = ?";
        String[] selectionArgs = new String[]{vehicleId};
        ContentValues updateValues = DelphiObuContent.VehicleStatusContent.getContentValues(vehicleId, vehicleEngineStatus);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);
        builder.withValues(updateValues);
        builder.withSelection(whereClause, selectionArgs);
        contentProviderOperationList.add(builder.build());
    }

    private void applyBatchTransaction() {
        try {
            contentResolver.applyBatch(DelphiObuContent.AUTHORITY, (ArrayList<ContentProviderOperation>) contentProviderOperationList);
        }
        catch (RemoteException e) {
            Ln.e("failed to apply Batch Transaction");
            Ln.d(e);
        }
        catch (OperationApplicationException e) {
            Ln.e("failed to apply Batch Transaction");
            Ln.d(e);
        }
    }
}
