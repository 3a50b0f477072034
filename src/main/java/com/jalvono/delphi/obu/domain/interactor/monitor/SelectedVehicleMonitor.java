/*
 * The constructor subscribes to changes under the vehicle-reference URI, including descendant
 * URIs, with callbacks delivered through the main handler. Each change, and each new listener,
 * re-queries the session user's row marked selected. The single listener is called only when the
 * id differs from the last one seen. The last id starts at 0, so an initial state with no
 * selection produces no call.
 */
package com.jalvono.delphi.obu.domain.interactor.monitor;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

/**
 * Watches which vehicle the signed-in user has selected and tells its listener when the selection
 * changes.
 */
@Singleton
public class SelectedVehicleMonitor {

	private final ContentResolver resolver;
	private final SessionManager sessionManager;
	private OnSelectedVehicleChangedListener listener;
	/**
	 * Starts at 0 and is updated only when a check actually runs, so it survives listener
	 * replacement.
	 */
	private int selectedVehicleId;

	@Inject
	SelectedVehicleMonitor(ContentResolver resolver, SessionManager sessionManager, @MainHandler Handler handler) {
		this.resolver = resolver;
		this.sessionManager = sessionManager;
		resolver.registerContentObserver(VehicleReferenceContent.CONTENT_URI, true, new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				checkSelectedVehicle();
			}
		});
	}

	public void setOnSelectedVehicleChangedListener(OnSelectedVehicleChangedListener listener) {
		this.listener = listener;
		// The immediate check tells a new listener nothing when the selection equals the
		// remembered id. For example, if vehicle 7 was already reported, a newly set listener
		// hears nothing until the selection changes.
		checkSelectedVehicle();
	}

	private void checkSelectedVehicle() {
		Long userId = sessionManager.getSessionUserId();
		// Without a listener or a signed-in user, the query is skipped and the remembered id is
		// kept as it was.
		if (listener == null || userId == null) {
			return;
		}
		int vehicleId = 0;
		Cursor cursor = resolver.query(VehicleReferenceContent.CONTENT_URI, VehicleReferenceContent.CONTENT_PROJECTION,
				"userId=? AND selected=1", new String[] {String.valueOf(userId)}, null);
		if (cursor != null) {
			// With several rows marked selected, only the first row the cursor returns counts.
			// With none, vehicleId stays 0.
			if (cursor.moveToFirst()) {
				vehicleId = cursor.getInt(cursor.getColumnIndex("vehicleId"));
			}
			cursor.close();
		}
		// Example: the remembered id is 7 and the user deselects, so no row matches, 0 is reported
		// and 0 is remembered.
		if (vehicleId != selectedVehicleId) {
			selectedVehicleId = vehicleId;
			listener.onSelectedVehicleChanged(vehicleId);
		}
	}

	/**
	 * Hears the id of the newly selected vehicle (0 when none is selected).
	 */
	public interface OnSelectedVehicleChangedListener {
		void onSelectedVehicleChanged(int vehicleId);
	}
}
