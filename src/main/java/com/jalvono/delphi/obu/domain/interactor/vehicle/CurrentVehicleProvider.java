/*
 * Tracks which vehicle is marked selected for one user in the vehicle reference table and
 * publishes it through a BehaviorSubject that starts out holding INVALID_VEHICLE. A content
 * observer on the vehicle and vehicle reference URIs re-reads the selected vehicle id on every
 * change, loads that vehicle through the gateway and emits it only when it differs from the last
 * one. Nothing beyond the initial placeholder is emitted until monitor supplies a user id, which
 * also forces the first read. setCurrentVehicle writes the new selection as one batch that clears
 * the old row's flag and sets the new one; the resulting content change then drives the emission.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

@Singleton
public class CurrentVehicleProvider {

	/**
	 * Sentinel used both as the subject's starting value and as the marker that no selection is
	 * known yet, which tells updateSelectedVehicleId not to clear an old row.
	 */
	public static final Vehicle INVALID_VEHICLE = new Vehicle("", "", "", "", "", "", "-1", "", false, false, false);

	private final ContentResolver resolver;
	private final VehicleGateway vehicleGateway;

	private BehaviorSubject<Vehicle> subject;
	private ContentObserver observer;
	private String userId;
	private Vehicle lastCurrentVehicle;

	@Inject
	CurrentVehicleProvider(ContentResolver resolver, @MainHandler Handler handler, VehicleGateway vehicleGateway) {
		this.resolver = resolver;
		this.vehicleGateway = vehicleGateway;

		lastCurrentVehicle = INVALID_VEHICLE;

		// A BehaviorSubject replays its latest value, so a new subscriber immediately receives the
		// current vehicle, or INVALID_VEHICLE before any was found.
		subject = BehaviorSubject.create(lastCurrentVehicle);
		observer = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				updateAndNotify();
			}
		};

		// The second argument is true, so changes to rows under either URI also reach the
		// observer.
		resolver.registerContentObserver(VehicleReferenceContent.CONTENT_URI, true, observer);
		resolver.registerContentObserver(VehicleContent.CONTENT_URI, true, observer);
	}

	/**
	 * With no user id yet or no selected row, nothing is emitted and subscribers keep the previous
	 * value.
	 */
	private void updateAndNotify() {
		if (userId != null) {
			String vehicleId = getCurrentVehicleIdForUserId(userId);
			if (vehicleId != null) {
				// If the gateway finds no vehicle for the id, its observable completes without an
				// item and no emission happens.
				vehicleGateway.loadVehicleWithVehicleId(vehicleId).subscribe(new Action1<Vehicle>() {
					@Override
					public void call(Vehicle vehicle) {
						notifyIfNewVehicle(vehicle);
					}
				});
			}
		}
	}

	private String getCurrentVehicleIdForUserId(String userId) {
		Cursor cursor = queryForSelectedVehicleId(userId);
		try {
			return extractSelectedVehicleIdFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private Cursor queryForSelectedVehicleId(String userId) {
		Uri uri = VehicleReferenceContent.CONTENT_URI;
		String[] projection = VehicleReferenceContent.CONTENT_PROJECTION;
		// Only rows flagged as selected for this user match; if several match, only the first row
		// of the cursor is used.
		String selection = "userId=? AND selected=1";
		String[] selectionArgs = {userId};

		return resolver.query(uri, projection, selection, selectionArgs, null);
	}


	private String extractSelectedVehicleIdFromCursor(Cursor cursor) {
		return (cursor != null && cursor.moveToFirst())
				? cursor.getString(cursor.getColumnIndex("vehicleId"))
				: null;
	}

	/**
	 * Synchronized like the write path so the comparison and the update of lastCurrentVehicle
	 * cannot interleave; equal vehicles (by equals) are dropped.
	 */
	private synchronized void notifyIfNewVehicle(Vehicle vehicle) {
		if (!lastCurrentVehicle.equals(vehicle)) {
			lastCurrentVehicle = vehicle;
			subject.onNext(vehicle);
		}
	}

	/**
	 * Calling again with the same user id does nothing; a null or empty id throws from
	 * isNewUserId.
	 */
	public void monitor(String userId) {
		if (isNewUserId(userId)) {
			this.userId = userId;
			// Triggers onChange through the handler given to the observer, which runs
			// updateAndNotify for the new user.
			observer.dispatchChange(true);
		}
	}

	private boolean isNewUserId(String userId) {
		if (userId == null || userId.length() == 0) {
			throw new IllegalArgumentException("invalid userId: " + userId);
		}
		return !userId.equals(this.userId);
	}

	public Observable<Vehicle> getCurrentVehicleUpdates() {
		return subject.asObservable();
	}

	/**
	 * Validation throws at call time, but the load and the write only happen once the returned
	 * observable is subscribed.
	 */
	public Observable<Void> setCurrentVehicle(String vehicleId) {
		if (vehicleId == null || vehicleId.length() == 0) {
			throw new IllegalArgumentException("invalid vehicleId: " +  vehicleId);
		}

		return vehicleGateway.loadVehicleWithVehicleId(vehicleId).flatMap(new Func1<Vehicle, Observable<Void>>() {
			@Override
			public Observable<Void> call(Vehicle vehicle) {
				return setCurrentVehicle(vehicle);
			}
		});
	}
	
	/**
	 * Lazy: the write runs on subscription, and the observable completes without emitting any
	 * item; batch failures are only printed, so the subscriber still sees completion.
	 */
	public Observable<Void> setCurrentVehicle(final Vehicle newVehicle) {
		return Observable.create(new Observable.OnSubscribe<Void>() {
			@Override
			public void call(Subscriber<? super Void> subscriber) {
				updateOnlyIfNewVehicle(newVehicle);
				if (!subscriber.isUnsubscribed()) {
					subscriber.onCompleted();
				}
			}
		});
	}

	/**
	 * A vehicle equal to the last emitted one causes no database write.
	 */
	private synchronized void updateOnlyIfNewVehicle(Vehicle newVehicle) {
		if (!lastCurrentVehicle.equals(newVehicle)) {
			updateSelectedVehicleId(newVehicle);
		}
	}

	private synchronized void updateSelectedVehicleId(Vehicle newCurrentVehicle) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// When a real vehicle was current, its selected flag is cleared on every reference row
		// with that vehicle id before the new one is set, in this order within one batch.
		if (!INVALID_VEHICLE.equals(lastCurrentVehicle)) {
			operations.add(createOldCurrentVehicleOperation());
		}
		operations.add(createNewCurrentVehicleOperation(newCurrentVehicle));
		applyOperations(operations);
	}

	private void applyOperations(ArrayList<ContentProviderOperation> operations) {
		try {
			// Both checked exceptions are printed and swallowed, so callers cannot tell that the
			// selection was not stored.
			resolver.applyBatch(DelphiObuContent.AUTHORITY, operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	private ContentProviderOperation createOldCurrentVehicleOperation() {
		String selection = "vehicleId = ?";
		String[] selectionArgs = {lastCurrentVehicle.vehicleId}; 
		ContentValues cv = new ContentValues();
		cv.put("selected", 0);

		return ContentProviderOperation.newUpdate(VehicleReferenceContent.CONTENT_URI)
				.withSelection(selection, selectionArgs)
				.withValues(cv)
				.build();
	}

	private ContentProviderOperation createNewCurrentVehicleOperation(Vehicle vehicle) {
		String selection = "vehicleId = ?";
		String[] selectionArgs = {vehicle.vehicleId}; 
		ContentValues cv = new ContentValues();
		cv.put("selected", "1");

		return ContentProviderOperation.newUpdate(VehicleReferenceContent.CONTENT_URI)
				.withSelection(selection, selectionArgs)
				.withValues(cv)
				.build();
	}

}
