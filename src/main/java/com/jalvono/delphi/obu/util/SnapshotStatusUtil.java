package com.jalvono.delphi.obu.util;

import android.content.ContentResolver;
import android.database.Cursor;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.SnapshotRequestContent;
import com.jalvono.delphi.obu.data.db.status.VehicleSnapshotDBWriter;
import com.jalvono.delphi.obu.domain.request.RequestHelper;

/**
 * Reads and ends the state of snapshot requests (the snapshotRequest rows VehicleSnapshotProcessor
 * writes, one per vehicle).
 */
public final class SnapshotStatusUtil {

    private SnapshotStatusUtil() {
    }

    /**
     * True when the cursor's snapshot row is in progress, not cancelled, and its request is still
     * running in this app. A row left in progress by an app that has since stopped counts as not
     * in progress. The cursor may be null or empty (no snapshot: false).
     */
    public static boolean checkSnapshotRequestInProgress(RequestHelper requestHelper, Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return false;
        }
        int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        boolean cancelled = cursor.getInt(cursor.getColumnIndexOrThrow("cancelled")) != 0;
        int requestId = cursor.getInt(cursor.getColumnIndexOrThrow("requestId"));
        return state == SnapshotRequestContent.STATE_IN_PROGRESS && !cancelled
                && requestHelper.isRequestInProgress(requestId);
    }

    /**
     * Cancels the snapshots of every vehicle that are in progress, e.g. when the session ends, so
     * their processors stop before fetching vehicle data.
     */
    public static void cancelAllSnapshotsInProgress(ContentResolver contentResolver) {
        new VehicleSnapshotDBWriter(contentResolver).cancelAllSnapshotsInProgress();
    }
}
