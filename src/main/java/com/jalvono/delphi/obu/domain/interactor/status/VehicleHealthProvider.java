package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.DTCContent;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Streams the stored trouble codes of the monitored vehicle, newest first, with their titles
 * from the stored trouble code catalog; a new list comes whenever the codes or the catalog
 * change.
 */
public class VehicleHealthProvider extends VehicleContentMonitor<DiagnosticTroubleCode> {

    @Inject
    public VehicleHealthProvider(ContentResolver resolver, @MainHandler Handler handler) {
        // Catalog changes are notified on the codes' URI by the provider.
        super(resolver, handler, DTCContent.CONTENT_URI);
    }

    public Observable<List<DiagnosticTroubleCode>> getDtcUpdates() {
        return getUpdates();
    }

    @Override
    protected List<DiagnosticTroubleCode> load(String vehicleId) {
        List<DiagnosticTroubleCode> codes = new ArrayList<DiagnosticTroubleCode>();
        Cursor cursor = resolver.query(DTCContent.CONTENT_URI, DTCContent.PROJECTION, "vehicleId = ?",
                new String[] { vehicleId }, "timestamp DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    codes.add(DTCContent.getDiagnosticTroubleCode(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return codes;
    }
}
