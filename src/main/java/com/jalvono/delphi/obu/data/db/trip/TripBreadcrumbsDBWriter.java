package com.jalvono.delphi.obu.data.db.trip;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.TripBreadcrumbLocation;
import com.jalvono.delphi.obu.domain.model.trip.TripBreadcrumbs;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

/**
 * Stores the breadcrumbs (observed points) of one trip in the provider's temporary breadcrumb
 * table, replacing the ones stored for the same vehicle and time window, then tells the readers
 * of that trip's breadcrumb URI. A trip without breadcrumbs stores and tells nothing, so its map
 * does not download it again.
 */
public class TripBreadcrumbsDBWriter extends AbstractDBWriter {

    @Inject
    public TripBreadcrumbsDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void save(TripStartEndTime trip, TripBreadcrumbs breadcrumbs) {
        if (breadcrumbs == null || breadcrumbs.list == null || breadcrumbs.list.isEmpty()) {
            return;
        }
        Uri tripUri = TripBreadcrumbLocation.buildStartEndTimeUri(trip.vehicleId, trip.startTime, trip.endTime);
        String vehicleId = String.valueOf(trip.vehicleId);
        // The trip's URI selects its rows.
        newDeleteOperation(tripUri, null, null);
        for (TripBreadcrumbs.Breadcrumb breadcrumb : breadcrumbs.list) {
            newInsertOperation(TripBreadcrumbLocation.CONTENT_URI, TripBreadcrumbLocation.getContentValues(vehicleId,
                    trip.startTime, trip.endTime, breadcrumb.dateObserved, breadcrumb.latitude, breadcrumb.longitude));
        }
        applyBatchOperations(DelphiObuContent.AUTHORITY);
        // Inserts notify the table's URI only; a reader watches its trip's URI.
        getContentResolver().notifyChange(tripUri, null);
    }
}
