/*
 * Collects geocoded addresses for the stored locations of one recent trip and writes them in a
 * single batch. The vehicle and ignition-cycle ids must be set before addBatch is called, because
 * each queued update captures them when it is built. The address language is read once from the
 * app locale at construction.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class RecentTripsGeocoderDBWriter {

	private String vehicleId;
	private String ignitionCycleId;
	private String language;
	private ContentResolver contentResolver;
	/**
	 * Operations are added by addBatch and applied by saveBatch; the injected list is declared as
	 * an ArrayList, so the cast in saveBatch holds.
	 */
	private List<ContentProviderOperation> contentProviderOperationList;

	@Inject
	public RecentTripsGeocoderDBWriter(AppConfigurationManager appConfigurationManager,
			ContentResolver contentResolver, ArrayList<ContentProviderOperation> contentProviderOperationList) {

		this.contentResolver = contentResolver;
		this.contentProviderOperationList = contentProviderOperationList;
		language = appConfigurationManager.retrieveAppLocale();
	}

	/**
	 * Saves the geocoder result for the vehicle's location identified by the locationType.
	 * 
	 * @param result
	 * @param locationType
	 */
	public void addBatch(GeocoderResult result, final String locationType) {
		final Uri updateUri = DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_URI;
		final String selectionClause = "vehicleId = ? AND ignitionCycleId = ? AND locationType = ?";
		// These values are fixed now, so changing the vehicle or cycle later does not affect
		// updates that are already queued.
		String[] selectionArgs = { vehicleId, ignitionCycleId, locationType };
		ContentValues updateValues = DelphiObuContent.RecentTripVehicleLocationContent.getAddressContentValues(language,
				result);

		contentProviderOperationList.add(ContentProviderOperation.newUpdate(updateUri).withValues(updateValues)
				.withSelection(selectionClause, selectionArgs).build());
	}

	/**
	 * Applies the batched geocoder results for the recent trip
	 */
	public void saveBatch() {
		try {
			// An empty list skips the provider call.
			if (!contentProviderOperationList.isEmpty()) {
				contentResolver.applyBatch(DelphiObuContent.AUTHORITY,
						(ArrayList<ContentProviderOperation>) contentProviderOperationList);
			}
		} catch (Exception ex) {
			Ln.e("An error occurred while trying to save the geocoded addresses for the recent trip.");
			Ln.d(ex, "IgnitionCycleId: %s VehicleId: %s", ignitionCycleId, vehicleId);
		}
	}

	public void setVehicleId(final String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setIgnitionCycleId(final String ignitionCycleId) {
		this.ignitionCycleId = ignitionCycleId;
	}
}
