/*
 * Reads vehicles from the user-OBU-vehicle content URI and turns each cursor row into a Vehicle,
 * exposing results as cold observables. Each subscription runs its query synchronously on the
 * subscribing thread, closes the cursor in a finally block and only then emits. Loading by user
 * emits exactly one list, which may be empty; loading by vehicle id emits the first matching row
 * or nothing before completing. Both paths share createVehicleFromCursor for the column mapping.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserObuVehicleContent;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class VehicleGatewayImpl implements VehicleGateway {

	private final ContentResolver resolver;
	private final Resources resources;

	@Inject
	VehicleGatewayImpl(ContentResolver resolver, Resources resources) {
		this.resolver = resolver;
		this.resources = resources;
	}

	@Override
	public Observable<List<Vehicle>> loadVehiclesForUserId(final String userId) {
		return Observable.create(new Observable.OnSubscribe<List<Vehicle>>() {
			@Override
			public void call(Subscriber<? super List<Vehicle>> subscriber) {
				// The query runs even if the subscriber has already unsubscribed; the result is
				// then simply dropped.
				List<Vehicle> items = queryAndCreateVehicles(userId);
				if (!subscriber.isUnsubscribed()) {
					subscriber.onNext(items);
					subscriber.onCompleted();
				}
			}
		});
	}

	private List<Vehicle> queryAndCreateVehicles(String userId) {
		Cursor cursor = queryVehicles(userId);
		try {
			return createVehiclesFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private Cursor queryVehicles(String userId) {
		Uri URI = UserObuVehicleContent.CONTENT_URI;
		String[] projection = UserObuVehicleContent.CONTENT_PROJECTION;
		String selection = "user.userId = ?";
		String[] selectionArgs = {
				userId
		};
		return resolver.query(URI, projection, selection, selectionArgs, null);
	}

	private List<Vehicle> createVehiclesFromCursor(Cursor cursor) {
		List<Vehicle> items = new ArrayList<Vehicle>();
		// A null cursor or an empty result yields an empty list rather than null.
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Vehicle v = createVehicleFromCursor(cursor);
				if (v != null) {
					items.add(v);
				}
				cursor.moveToNext();
			}
		}
		return items;
	}

	@Override
	public Observable<Vehicle> loadVehicleWithVehicleId(final String vehicleId) {
		return Observable.create(new Observable.OnSubscribe<Vehicle>() {
			@Override
			public void call(Subscriber<? super Vehicle> subscriber) {
				Vehicle v = queryAndCreateVehicle(vehicleId);
				if (!subscriber.isUnsubscribed()) {
					// With no matching row the observable completes without an item, so a flatMap
					// over it produces nothing downstream.
					if (v != null) {
						subscriber.onNext(v);
					}
					subscriber.onCompleted();
				}
			}
		});
	}

	private Vehicle queryAndCreateVehicle(String vehicleId) {
		Cursor cursor = queryVehicle(vehicleId);
		Vehicle vehicle = null;
		try {
			// Only the first matching row is mapped; any further rows are ignored.
			if (cursor != null && cursor.moveToFirst()) {
				vehicle = createVehicleFromCursor(cursor);
			}
		} finally {
				if (cursor != null) {
					cursor.close();
				}
		}
		return vehicle;
	}

	private Cursor queryVehicle(String vehicleId) {
		Uri URI = UserObuVehicleContent.CONTENT_URI;
		String[] projection = UserObuVehicleContent.CONTENT_PROJECTION;
		String selection = "vehicle.vehicleId = ?";
		String[] selectionArgs = {
				vehicleId
		};
		return resolver.query(URI, projection, selection, selectionArgs, null);
	}

	/**
	 * Reads columns by name from the current row; the cursor must already be positioned on a row.
	 */
	private Vehicle createVehicleFromCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			String year = cursor.getString(cursor.getColumnIndex("year"));
			String model = cursor.getString(cursor.getColumnIndex("model"));
			String vin = cursor.getString(cursor.getColumnIndex("vin"));
			// A stored VIN equal to this marker is replaced with a localized text from the app
			// resources.
			if ("UNKNOWN_VIN".equals(vin)) {
				vin = resources.getString(R.string.obu__page_shared_vehicleInformation_unknownVIN);
			}
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			String friendlyName = cursor.getString(cursor.getColumnIndex("friendlyName"));
			String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
			String connectedObuId = cursor.getString(cursor.getColumnIndex("configuredObuId"));
			// A vehicle counts as connected whenever a configured OBU id is present and non-empty,
			// for example "" or null give false.
			boolean isConnected = connectedObuId != null && connectedObuId.length() > 0;
			// Integer flags are treated as true for any non-zero value, so 1 and 2 both give true.
			boolean isCurrentVehicle = cursor.getInt(cursor.getColumnIndex("selected")) != 0;
			boolean isVisible = cursor.getInt(cursor.getColumnIndex("visibility")) != 0;

			return new Vehicle(model, year, vin, nickname, description, friendlyName, vehicleId, connectedObuId, isConnected, isCurrentVehicle, isVisible);
		}
	}

}
