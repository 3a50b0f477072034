package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.SnapshotRequestContent;

import java.util.Date;

/**
 * Keeps the state of each vehicle's latest snapshot request (one row per vehicle), which the
 * screens watch: in progress (18) or complete (32) with its status code and message, and whether
 * it was cancelled.
 */
public class VehicleSnapshotDBWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = SnapshotRequestContent.CONTENT_URI;
    private static final String SELECTION = "vehicleId = ?";

    @Inject
    public VehicleSnapshotDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Writes the vehicle's request state, inserting its row if there is none. Setting a request
     * in progress (18) clears an earlier cancellation; a null requestDate keeps the stored one.
     */
    public void setSnapshotRequestState(String vehicleId, int requestId, Date requestDate, int state, int statusCode,
                                        String statusMessage) {
        ContentValues values = new ContentValues();
        values.put("vehicleId", vehicleId);
        values.put("requestId", requestId);
        if (requestDate != null) {
            values.put("requestDate", requestDate.getTime());
        }
        values.put("state", state);
        values.put("statusCode", statusCode);
        values.put("statusMessage", statusMessage);
        if (state == SnapshotRequestContent.STATE_IN_PROGRESS) {
            values.put("cancelled", 0);
        }
        if (update(CONTENT_URI, values, SELECTION, new String[]{vehicleId}) == 0) {
            insert(CONTENT_URI, values);
        }
    }

    /**
     * Marks every request still in progress, of any vehicle, as cancelled.
     */
    public void cancelAllSnapshotsInProgress() {
        ContentValues values = new ContentValues();
        values.put("cancelled", 1);
        update(CONTENT_URI, values, "state = ?", new String[]{String.valueOf(SnapshotRequestContent.STATE_IN_PROGRESS)});
    }

    /**
     * @return true when the vehicle's request was cancelled
     */
    public boolean shouldCancelSnapshot(String vehicleId) {
        Cursor cursor = getContentResolver().query(CONTENT_URI, new String[]{"cancelled"},
                SELECTION + " AND cancelled = 1", new String[]{vehicleId}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Forgets the vehicle's request, so no state or message is shown for it.
     */
    public void clearSnapshotProgress(String vehicleId) {
        newDeleteOperation(CONTENT_URI, SELECTION, new String[]{vehicleId});
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }
}
