/*
 * Saves a whole list of geofences for one vehicle in a single batch, reusing the parent's
 * per-geofence column mapping. With deleteExisting it first queues the removal of every geofence
 * row for that vehicle, then one insert per list entry.
 */
package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.Geofences;

public class GeofencesDbWriterImpl extends GeofenceDbWriterImpl implements GeofencesDbWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.GeofenceContent.CONTENT_URI;

    @Inject
    public GeofencesDbWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    public void save(String vid, Geofences geofences, boolean deleteExisting) {
        // With null geofences or a null list, nothing is queued or applied, so existing rows stay
        // even when deleteExisting is true.
        if ((geofences != null) && (geofences.list != null)) {
            if (deleteExisting) {
                String[] args = {vid};
                // This deletes by vehicle alone, unlike the parent's delete, which matches a
                // single geofence id.
                newDeleteOperation(CONTENT_URI, "vehicleID=?", args);
            }

            int index = 0;
            // An empty list gives an empty array, so with deleteExisting set the batch only
            // removes the vehicle's rows.
            ContentValues[] contentValuesArray = new ContentValues[geofences.list.size()];
            for (Geofence geofence : geofences.list) {
                contentValuesArray[index++] = super.convertToContentValues(vid, geofence);
            }
            newInsertOperations(CONTENT_URI, contentValuesArray);
            applyBatchOperations(DelphiObuContent.AUTHORITY);
        }

    }
}
