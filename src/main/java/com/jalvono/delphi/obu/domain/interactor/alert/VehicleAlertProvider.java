/*
 * Loads a vehicle's stored alerts for VehicleContentMonitor, which is handed the alert content
 * URI; load is the hook this class fills in, and getAlertsUpdates exposes the resulting stream.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertContent;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleContentMonitor;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Streams the stored alerts of the monitored vehicle, newest first; a new list comes whenever
 * the stored alerts change.
 */
public class VehicleAlertProvider extends VehicleContentMonitor<VehicleAlert> {

    /**
     * Passes the resolver, the main-thread handler and AlertContent.CONTENT_URI to
     * VehicleContentMonitor.
     */
    @Inject
    public VehicleAlertProvider(ContentResolver resolver, @MainHandler Handler handler) {
        super(resolver, handler, AlertContent.CONTENT_URI);
    }

    /**
     * Exposes the base class's update stream under an alert-specific name.
     */
    public Observable<List<VehicleAlert>> getAlertsUpdates() {
        return getUpdates();
    }

    /**
     * Queries only rows whose vehicleId equals the given id, sorted by timestamp descending. A
     * null cursor gives an empty list, and the finally block closes the cursor even if reading a
     * row throws.
     */
    @Override
    protected List<VehicleAlert> load(String vehicleId) {
        List<VehicleAlert> alerts = new ArrayList<VehicleAlert>();
        Cursor cursor = resolver.query(AlertContent.CONTENT_URI, AlertContent.CONTENT_PROJECTION, "vehicleId = ?",
                new String[] { vehicleId }, "timestamp DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    alerts.add(AlertContent.getVehicleAlert(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return alerts;
    }
}
