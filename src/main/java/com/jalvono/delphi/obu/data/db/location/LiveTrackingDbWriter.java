package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;

/**
 * Keeps the live tracking row of a vehicle: whether its location is being polled, and the
 * duration and start time the countdown is computed from. One row per vehicle.
 */
public class LiveTrackingDbWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.LiveTrackingContent.CONTENT_URI;
    private static final String SELECTION = "vehicleId = ?";

    @Inject
    public LiveTrackingDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Marks the vehicle's location as polled from startTime on, for durationSeconds.
     */
    public void start(String vehicleId, int durationSeconds, long startTime) {
        ContentValues values = DelphiObuContent.LiveTrackingContent.getContentValues(vehicleId, true, durationSeconds, startTime);
        if (update(CONTENT_URI, values, SELECTION, new String[]{vehicleId}) == 0) {
            insert(CONTENT_URI, values);
        }
    }

    /**
     * Sets the duration and start time of the vehicle's live tracking and leaves its polling flag
     * as it is; a new row is not polled.
     */
    public void updateCountdown(String vehicleId, int durationSeconds, long startTime) {
        ContentValues values = new ContentValues();
        values.put("durationSeconds", durationSeconds);
        values.put("startTime", startTime);
        if (update(CONTENT_URI, values, SELECTION, new String[]{vehicleId}) == 0) {
            insert(CONTENT_URI, DelphiObuContent.LiveTrackingContent.getContentValues(vehicleId, false, durationSeconds, startTime));
        }
    }

    /**
     * Marks the vehicle's location as no longer polled; its duration and start time stay.
     */
    public void stop(String vehicleId) {
        ContentValues values = new ContentValues();
        values.put("polling", false);
        update(CONTENT_URI, values, SELECTION, new String[]{vehicleId});
    }

    public boolean isPolling(String vehicleId) {
        return DelphiObuContent.LiveTrackingContent.isVehiclePolling(getContentResolver(), vehicleId);
    }
}
