/*
 * Writes geofences for a vehicle into the geofence table, keyed by geofence id and vehicle id. The
 * save method optionally queues a delete of the same geofence and then its insert; delete queues
 * only the removal, and both then apply the batch. convertToContentValues is protected so that the
 * list writer subclass reuses the same column mapping.
 */
package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;

public class GeofenceDbWriterImpl extends AbstractDBWriter implements GeofenceDbWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.GeofenceContent.CONTENT_URI;

    @Inject
    GeofenceDbWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    public void save(String vid, Geofence geofence, boolean deleteExisting) {
        if (deleteExisting) {
            // The int id is turned into a string for the selection arguments, with the id first
            // and the vehicle second to match the placeholders.
            String[] args = {Integer.toString(geofence.geofenceId), vid};
            newDeleteOperation(CONTENT_URI, "geofenceID = ? AND vehicleID = ?", args);
        }
        newInsertOperation(DelphiObuContent.GeofenceContent.CONTENT_URI, convertToContentValues(vid, geofence));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    @Override
    public void delete(String vid, String geofenceId) {
        // Here geofenceId already arrives as a string, in the same id-then-vehicle order.
        String[] args = {geofenceId, vid};
        newDeleteOperation(CONTENT_URI, "geofenceID = ? AND vehicleID = ?", args);
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    protected ContentValues convertToContentValues(String vehicleId, Geofence geofence) {
        ContentValues cv = new ContentValues();
        cv.put("geofenceID", geofence.geofenceId);
        cv.put("vehicleID", vehicleId);
        cv.put("enabled", geofence.enabled);
        cv.put("name", geofence.name);
        // The type is stored by its enum constant name, so renaming a constant changes the stored
        // text; a null type makes name() throw NullPointerException.
        cv.put("geofenceTypeEnum", geofence.type.name());
        cv.put("radius_meters", geofence.radiusMeters);
        // The outline is stored as one JSON string built by OutlineCoordinatesJsonConverter.
        cv.put("coordinates_outline", new OutlineCoordinatesJsonConverter(geofence.outline).toJson());
        return cv;
    }
}
