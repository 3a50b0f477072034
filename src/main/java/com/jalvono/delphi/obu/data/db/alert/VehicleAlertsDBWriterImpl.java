/*
 * Stores and reads vehicle alerts through a ContentResolver using the batch helpers of
 * AbstractDBWriter. save can queue a delete of one vehicle's alert rows, then queues one insert
 * per alert and applies them all in a single batch under the content authority. getVehicleAlerts
 * builds an _ID IN clause with one bound placeholder per id and maps each returned row to a
 * VehicleAlert.
 */
package com.jalvono.delphi.obu.data.db.alert;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;

import java.util.ArrayList;
import java.util.List;

public class VehicleAlertsDBWriterImpl extends AbstractDBWriter implements VehicleAlertsDBWriter {
	
	private static final Uri CONTENT_URI = DelphiObuContent.AlertContent.CONTENT_URI;
	private static final String[] PROJECTION = DelphiObuContent.AlertContent.CONTENT_PROJECTION;

	@Inject
	public VehicleAlertsDBWriterImpl(ContentResolver resolver) {
		super(resolver);
	}

	@Override
	public void save(String vehicleId, List<VehicleAlert> vehicleAlerts, boolean deleteFirst) {
		// A null list skips the whole save, including the delete. An empty list with deleteFirst
		// still deletes the vehicle's rows and applies the batch.
		if (vehicleAlerts != null) {
			if (deleteFirst) {
				newDeleteOperation(CONTENT_URI, "vehicleId = ?", new String[] { vehicleId });
			}

			ContentValues[] vehicleAlertArray = convertToContentValuesArray(vehicleId, vehicleAlerts);
			newInsertOperations(CONTENT_URI, vehicleAlertArray);
			applyBatchOperations(DelphiObuContent.AUTHORITY);
		}
	}
	
	@Override
	public void save(long vehicleId, List<VehicleAlert> vehicleAlerts, boolean deleteFirst) {
		// The numeric id is stored as its decimal string, so 42 becomes "42" and both overloads
		// write and delete the same rows.
		save(String.valueOf(vehicleId), vehicleAlerts, deleteFirst);
	}
	
	@Override
	public VehicleAlerts getVehicleAlerts(List<String> vehicleAlertIds) {
		
		List<VehicleAlert> retrievedAlerts = new ArrayList<VehicleAlert>();
		
		// With a null or empty id list no query runs, and an empty VehicleAlerts is returned.
		if (vehicleAlertIds != null && !vehicleAlertIds.isEmpty()) {
		
			StringBuilder where = new StringBuilder(BaseColumns._ID).append(" IN (");
			
			// Build the where clause manually, one placeholder per id.
			for (int i = 0; i < vehicleAlertIds.size(); i++) {
				if (i > 0) {
					where.append(", ");
				}
				where.append("?");
			}
			where.append(")");
			
			final Cursor cursor = getContentResolver().query(CONTENT_URI, PROJECTION, where.toString(),
					vehicleAlertIds.toArray(new String[vehicleAlertIds.size()]), null);
			// A null cursor is treated like no matching rows.
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							retrievedAlerts.add(DelphiObuContent.AlertContent.getVehicleAlert(cursor));
							cursor.moveToNext();
						}
					}
				} finally {
					// Closed in finally so the cursor is released even if mapping a row throws.
					cursor.close();
				}
			}
		}
		
		return new VehicleAlerts(retrievedAlerts);
	}

	/**
	 * The array length equals the list size, and entries follow iteration order. Every row carries
	 * the same vehicleId, which is what the delete in save matches on.
	 */
	private ContentValues[] convertToContentValuesArray(String vehicleId, List<VehicleAlert> vehicleAlerts) {
		ContentValues[] vehicleAlertContValuesArray = new ContentValues[vehicleAlerts.size()];
		int i = 0;

		for (VehicleAlert vehicleAlert : vehicleAlerts) {
			ContentValues cv = new ContentValues();
			cv.put("vehicleId", vehicleId);
			cv.put("alertHeader", vehicleAlert.alertHeader);
			cv.put("description", vehicleAlert.description);
			cv.put("timestamp", vehicleAlert.timestamp);
			cv.put("limitValue", vehicleAlert.limitValue);
			cv.put("units", vehicleAlert.units);
			cv.put("rowKey", vehicleAlert.rowKey);
			cv.put("entered", vehicleAlert.entered);
			cv.put("alertType", vehicleAlert.alertType);
			vehicleAlertContValuesArray[i++] = cv;
		}

		return vehicleAlertContValuesArray;
	}
}
