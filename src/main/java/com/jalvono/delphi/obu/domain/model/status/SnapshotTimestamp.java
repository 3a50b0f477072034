package com.jalvono.delphi.obu.domain.model.status;

import android.content.Context;
import android.database.Cursor;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleLocationContent;
import com.jalvono.delphi.obu.util.DateFormatCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date and time a vehicle's data dates from, as the screens show it next to their snapshot
 * action: when the vehicle's stored location was observed (what the dashboard shows as
 * refreshed). Read from the database when created; both are empty when the vehicle has no
 * stored location.
 */
public class SnapshotTimestamp {

    private final String snapshotDate;
    private final String snapshotTime;

    /**
     * timeFormat is a SimpleDateFormat pattern for the time; the date uses the device's medium
     * date format.
     */
    public SnapshotTimestamp(Context context, String timeFormat, String vehicleId) {
        Date observed = readObservedDate(context, vehicleId);
        if (observed != null) {
            snapshotDate = DateFormatCompat.getLocalizedMediumDateFormat(context).format(observed);
            snapshotTime = new SimpleDateFormat(timeFormat, Locale.getDefault()).format(observed);
        } else {
            snapshotDate = "";
            snapshotTime = "";
        }
    }

    private static Date readObservedDate(Context context, String vehicleId) {
        if (vehicleId == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(VehicleLocationContent.CONTENT_URI,
                new String[] { "dateObserved" }, "vehicleId = ? AND dateObserved IS NOT NULL", new String[] { vehicleId },
                "dateObserved DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new Date(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public String getSnapshotDate() {
        return snapshotDate;
    }

    public String getSnapshotTime() {
        return snapshotTime;
    }
}
