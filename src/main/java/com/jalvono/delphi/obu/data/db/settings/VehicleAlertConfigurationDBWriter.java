/*
 * Persists a vehicle's alert configurations through the content provider, together with each
 * configuration's settings and notifications, and reads back the alert catalog. The clear methods
 * only queue delete operations on a shared pending list. save appends insert operations to the
 * same list and applies everything as one batch, so queued deletes run before the new inserts.
 * Setting and notification inserts take their parent link from the configuration insert queued
 * just before them. updateEnableAbility and getAlertCatalog go straight to the resolver and bypass
 * the pending list.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationNotification;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationSetting;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class VehicleAlertConfigurationDBWriter {

	private static final Uri ALERT_CATALOG_URI = DelphiObuContent.AlertCatalogContent.CONTENT_URI;
	private static final Uri VEHICLE_ALERT_CONFIGURATION_URI = DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_URI;
	private static final Uri VEHICLE_ALERT_CONFIGURATION_SETTING_URI = DelphiObuContent.VehicleAlertConfigurationSettingContent.CONTENT_URI;
	private static final Uri VEHICLE_ALERT_CONFIGURATION_NOTIFICATION_URI = DelphiObuContent.VehicleAlertConfigurationNotificationContent.CONTENT_URI;
	private ContentResolver contentResolver;
	/**
	 * Operations waiting for the next save; the clear methods add to it, and applyBatchTransaction
	 * empties it whether the batch succeeds or fails.
	 */
	private ArrayList<ContentProviderOperation> contentProviderOperationList;

	@Inject
	public VehicleAlertConfigurationDBWriter(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
		this.contentProviderOperationList = new ArrayList<ContentProviderOperation>();
	}

	// /////////////////////////////////////////////////
	// Public Methods
	// /////////////////////////////////////////////////

	/**
	 * Queues the deletion of all alertConfigurations of the vehicle; the deletion is applied with the next save
	 * 
	 * @param vehicleId
	 */
	public void clearAllConfigurations(String vehicleId) {
		// Nothing is deleted yet, because the delete only runs when save applies the batch; it
		// matches every configuration row of the vehicle.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(VEHICLE_ALERT_CONFIGURATION_URI);
		builder.withSelection("vehicleId = ?", new String[] { vehicleId });
		contentProviderOperationList.add(builder.build());
	}

	/**
	 * Queues the deletion of a config by vehicleId and vehicleAlertConfigurationId
	 * 
	 */
	public void clearConfiguration(String vehicleId, String vehicleAlertConfigurationId) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(VEHICLE_ALERT_CONFIGURATION_URI);
		// The second parameter is matched against the alertTypeId column.
		builder.withSelection("vehicleId = ? AND alertTypeId = ?", new String[] { vehicleId,
				vehicleAlertConfigurationId });
		contentProviderOperationList.add(builder.build());
	}

	/**
	 * Saves all vehiecleAlertconfigurations and the settings for each configuration
	 * 
	 * @param vehicleId
	 * @param vehicleAlertConfigurations
	 */
	public void save(String vehicleId, VehicleAlertConfigurations vehicleAlertConfigurations) {
		// Queuing the inserts after any pending deletes puts them later in the same batch, so a
		// clear followed by save replaces the rows instead of removing the new ones.
		addVehicleAlertConfigurationInsertOperations(vehicleId, vehicleAlertConfigurations);
		applyBatchTransaction();
	}

	/**
	 * Updates the enabled state of a vehicle alert configuration in DB
	 * 
	 * @param vehicleId
	 * @param typeId
	 * @param enabled
	 * @param tableId
	 * @param inprogress
	 */
	public void updateEnableAbility(String vehicleId, String typeId, boolean enabled, int tableId, boolean inprogress) {

		final Uri updateUri = DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_URI;
		final String where = "alertTypeId = ? AND vehicleId = ?";
		final String[] whereArgs = new String[] { typeId, vehicleId };
		final ContentValues cv = DelphiObuContent.VehicleAlertConfigurationContent.getContentValues(typeId, enabled,
				vehicleId, tableId, inprogress);
		// Only existing rows are changed; when no row matches the type and vehicle, nothing is
		// inserted and the miss is just logged.
		final int updated = contentResolver.update(updateUri, cv, where, whereArgs);
		if (updated == 0) {
			Ln.d("vehicleAlertConfiguration(%s, %s) record update %s", vehicleId, typeId, "failed");
		}
	}

	// /////////////////////////////////////////////////
	// Private Methods
	// /////////////////////////////////////////////////

	private void applyBatchTransaction() {
		try {
			contentResolver.applyBatch(DelphiObuContent.AUTHORITY, contentProviderOperationList);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException(e);
		} finally {
			// Emptying the list in finally stops a failed batch from being applied again with the
			// next save.
			contentProviderOperationList.clear();
		}
	}

	private void addVehicleAlertConfigurationInsertOperations(String vehicleId,
			VehicleAlertConfigurations vehicleAlertConfigurations) {
		// Each configuration insert is followed directly by its own setting and notification
		// inserts, so the index taken right after it points at the parent row. For example, with
		// one queued delete and a configuration A with two settings, A sits at index 1, its
		// settings at 2 and 3, and the next configuration at 4.
		for (VehicleAlertConfiguration vehicleAlertConfiguration : vehicleAlertConfigurations.vehicleAlertConfigurationList) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(VEHICLE_ALERT_CONFIGURATION_URI);
			builder.withValues(DelphiObuContent.VehicleAlertConfigurationContent.getContentValues(vehicleAlertConfiguration.id,
					vehicleAlertConfiguration.enabled, vehicleId, vehicleAlertConfiguration.tableId));
			contentProviderOperationList.add(builder.build());
			// Child inserts use this index to refer to the parent row created by this insert
			// within the same batch.
			final int backReferenceIdx = contentProviderOperationList.size() - 1;

			// A null settings or notification list adds no child rows, while the configuration row
			// is still inserted.
			if (vehicleAlertConfiguration.vehicleAlertConfigurationSettingList != null) {
				addVehicleAlertConfigurationSettingInsertOperations(backReferenceIdx, vehicleAlertConfiguration.id,
						vehicleAlertConfiguration.vehicleAlertConfigurationSettingList);
			}
			if (vehicleAlertConfiguration.vehicleAlertConfigurationNotificationList != null) {
				addVehicleAlertConfigurationNotificationInsertOperations(backReferenceIdx,
						vehicleAlertConfiguration.id, vehicleAlertConfiguration.vehicleAlertConfigurationNotificationList);
			}
		}
	}

	private void addVehicleAlertConfigurationSettingInsertOperations(int backReferenceIdx,
			String vehicleAlertConfigurationId, List<VehicleAlertConfigurationSetting> vehicleAlertConfigurationSettings) {
		for (VehicleAlertConfigurationSetting vehicleAlertConfigurationSetting : vehicleAlertConfigurationSettings) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(VEHICLE_ALERT_CONFIGURATION_SETTING_URI);
			builder.withValues(DelphiObuContent.VehicleAlertConfigurationSettingContent.getContentValues(vehicleAlertConfigurationSetting.key,
					vehicleAlertConfigurationSetting.value, vehicleAlertConfigurationId));
			// When the batch runs, this column is replaced with the id taken from the result of
			// the configuration insert at backReferenceIdx, overriding the value set just above.
			builder.withValueBackReference("vehicleAlertConfigurationId", backReferenceIdx);
			contentProviderOperationList.add(builder.build());
		}
	}

	private void addVehicleAlertConfigurationNotificationInsertOperations(int backReferenceIdx,
			String vehicleAlertConfigurationId,
			List<VehicleAlertConfigurationNotification> vehicleAlertConfigurationNotifications) {
		for (VehicleAlertConfigurationNotification vehicleAlertConfigurationNotification : vehicleAlertConfigurationNotifications) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(VEHICLE_ALERT_CONFIGURATION_NOTIFICATION_URI);
			builder.withValues(DelphiObuContent.VehicleAlertConfigurationNotificationContent.getContentValues(
					vehicleAlertConfigurationNotification.type, vehicleAlertConfigurationNotification.value,
					vehicleAlertConfigurationId));
			// Same parent link as for settings: the id of the configuration row inserted earlier
			// in this batch.
			builder.withValueBackReference("vehicleAlertConfigurationId", backReferenceIdx);
			contentProviderOperationList.add(builder.build());
		}
	}

	public AlertCatalog getAlertCatalog() {
		// Default returned unchanged when the query gives back no cursor.
		AlertCatalog alertCatalog = new AlertCatalog(Integer.MIN_VALUE, "", null);

		Cursor alertCatalogCursor = contentResolver.query(DelphiObuContent.AlertCatalogContent.CONTENT_URI,
				DelphiObuContent.AlertCatalogContent.CONTENT_PROJECTION, null, null, null);

		if (alertCatalogCursor != null) {
			try {
				alertCatalog = DelphiObuContent.AlertCatalogContent.getAlertCatalog(alertCatalogCursor);
			} finally {
				// The cursor is closed even if reading the catalog throws.
				alertCatalogCursor.close();
			}
		}
		return alertCatalog;
	}

}
