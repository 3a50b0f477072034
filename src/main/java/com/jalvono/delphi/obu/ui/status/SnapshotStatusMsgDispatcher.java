package com.jalvono.delphi.obu.ui.status;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.SnapshotRequestContent;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

/**
 * Tells the user how a vehicle's snapshot ended, once: a completed snapshot's message (from its
 * snapshotRequest row) shows as a toast when it succeeded and in an error dialog when it failed,
 * and is then cleared from the row, so no other screen shows it again.
 */
public class SnapshotStatusMsgDispatcher {

    private static final int STATUS_OK = 200;

    private final ContentResolver contentResolver;

    @Inject
    public SnapshotStatusMsgDispatcher(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Shows the outcome of the vehicle's snapshot in the fragment's screen if the cursor (the
     * vehicle's snapshotRequest row; may be null or empty) holds a completed, not cancelled
     * snapshot whose message has not been shown yet.
     */
    public void dispatch(DelphiRoboFragment fragment, Cursor cursor, String vehicleId) {
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        boolean cancelled = cursor.getInt(cursor.getColumnIndexOrThrow("cancelled")) != 0;
        String message = cursor.getString(cursor.getColumnIndexOrThrow("statusMessage"));
        if (state != SnapshotRequestContent.STATE_COMPLETE || cancelled || TextUtils.isEmpty(message)) {
            return;
        }
        int statusCode = cursor.getInt(cursor.getColumnIndexOrThrow("statusCode"));
        int requestId = cursor.getInt(cursor.getColumnIndexOrThrow("requestId"));
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        markShown(vehicleId, requestId);

        if (statusCode == STATUS_OK) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else {
            fragment.showDialog(AlertDialogFragment.builder(activity.getApplicationContext())
                    .title(R.string.obu__dialog_dashboard_snapshotTitle)
                    .message(message)
                    .positive(R.string.obu__common_ok, null)
                    .cancellable(true, null)
                    .build(), "SNAPSHOT_STATUS_DIALOG");
        }
    }

    private void markShown(String vehicleId, int requestId) {
        ContentValues values = new ContentValues();
        values.putNull("statusMessage");
        contentResolver.update(SnapshotRequestContent.CONTENT_URI, values, "vehicleId = ? AND requestId = ? AND state = ?",
                new String[] {vehicleId, String.valueOf(requestId), String.valueOf(SnapshotRequestContent.STATE_COMPLETE)});
    }
}
