/*
 * Drives the live-tracking controls of the location map from two sources. One is request
 * callbacks, matched by the ids kept in stateRequestId and updateRequestId; the other is a content
 * observer on the live-tracking and vehicle-location tables, which rereads the stored polling row
 * through refresh. The expected order is init once with the screen arguments, attach and detach as
 * the view comes and goes, and destroy at the end. State read while no view is attached stays in
 * the fields and is pushed to the next view in attach. A countdown runnable reposts itself on the
 * main handler once a second while a view is attached and tracking is on.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.LiveTrackingContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleLocationContent;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationLabelProvider;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Locale;

/**
 * Live tracking of the current vehicle on the location map. Starting it (menu) asks the cloud to
 * track the vehicle for DURATION_SECONDS, then polls the vehicle's state at the vehicle's update
 * interval; a tracking the cloud already runs is picked up the same way. While the vehicle is
 * polled its panel shows the time left, speed and heading (from the stored polled states) and the
 * camera follows it; Stop ends it at the cloud. Also offers the emergency call the configuration
 * allows.
 */
public class LiveTrackingPresenter {

    /**
     * 15 * 60 = 900 seconds, the tracking length asked of the cloud when the user picks Start.
     */
    static final int DURATION_SECONDS = 15 * 60;
    /**
     * Passed unchanged to startLiveTracking as its last argument each time polling is started.
     */
    private static final int MAX_FAILED_POLLS = 3;
    /**
     * Key under which resultData carries the LiveTrackingState parcel read in onRequestSuccessful.
     */
    private static final String EXTRA_STATE = "com.jalvono.delphi.obu.extra.liveTrackingState";
    /**
     * Used by formatSpeed: 100 km/h × 0.621371 = 62.14, shown as 62 mph.
     */
    private static final double MILES_PER_KILOMETRE = 0.621371;

    private final Context context;
    private final DelphiRequestHelper requestHelper;
    private final ContentResolver contentResolver;
    private final Handler handler;
    private final DelphiConfigurationManager delphiConfigurationManager;
    private final UserConfigurationManager userConfigurationManager;
    private final UserConfigurationLabelProvider labelProvider;
    private final DateProvider dateProvider;
    /**
     * Calls refresh on any change under either registered URI; it is built on the main handler, so
     * refresh runs there.
     */
    private final ContentObserver observer;
    /**
     * showCountdown reposts this same object, so one instance keeps a one-second tick, and
     * removeCallbacks with it stops the tick.
     */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            showCountdown();
        }
    };
    private LiveTrackingView view;
    private String vehicleId;
    private int userIdNumber;
    private int vehicleIdNumber;
    private boolean hasObu;
    /**
     * Last polling flag read from the store; refresh compares against it so the view updates and
     * the ended toast fire only on a change.
     */
    private boolean tracking;
    /**
     * Epoch milliseconds at which tracking ends, built from the stored startTime plus
     * durationSeconds and compared with dateProvider's time.
     */
    private long endTime;
    /**
     * Ids of the latest state query and the latest start or stop request; both are zero until a
     * request is made.
     */
    private int stateRequestId;
    private int updateRequestId;

    @Inject
    public LiveTrackingPresenter(Context context, DelphiRequestHelper requestHelper, ContentResolver contentResolver,
                                 @MainHandler Handler handler, DelphiConfigurationManager delphiConfigurationManager,
                                 UserConfigurationManager userConfigurationManager, UserConfigurationLabelProvider labelProvider,
                                 DateProvider dateProvider) {
        this.context = context;
        this.requestHelper = requestHelper;
        this.contentResolver = contentResolver;
        this.handler = handler;
        this.delphiConfigurationManager = delphiConfigurationManager;
        this.userConfigurationManager = userConfigurationManager;
        this.labelProvider = labelProvider;
        this.dateProvider = dateProvider;
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                refresh();
            }
        };
    }

    /**
     * Expects vehicleId and userId as decimal strings; parseInt throws NumberFormatException if
     * either is missing or not a number. Observers are registered before the first refresh so that
     * a change between the two steps still triggers a reread.
     */
    public void init(Bundle arguments) {
        vehicleId = arguments.getString("vehicleId");
        vehicleIdNumber = Integer.parseInt(vehicleId);
        userIdNumber = Integer.parseInt(arguments.getString("userId"));
        // Only a vehicle with an OBU id can be tracked: without one, no state is asked for and
        // Start stays hidden.
        hasObu = !TextUtils.isEmpty(arguments.getString("obuId"));
        contentResolver.registerContentObserver(LiveTrackingContent.CONTENT_URI, true, observer);
        contentResolver.registerContentObserver(VehicleLocationContent.CONTENT_URI, true, observer);
        refresh();
        if (hasObu) {
            // Asks whether tracking already runs; the answer reaches onRequestSuccessful, which
            // starts polling if it does.
            stateRequestId = requestHelper.getLiveTrackingState(userIdNumber, vehicleIdNumber);
        }
    }

    /**
     * Pushes what was kept while detached to the new view: the call item, the tracking marker, the
     * panel labels with countdown, and the menu.
     */
    public void attach(LiveTrackingView view) {
        this.view = view;
        String number = userConfigurationManager.getEmergencyNumber();
        String label = labelProvider.getEmergencyNumberLabel();
        // The item is enabled only when the configuration supports it and a number is set; a
        // configured label wins, else the title is the call string formatted with the number.
        view.enableEmergencyCallMenuItem(delphiConfigurationManager.isEmergecyCallButtonSupported() && !TextUtils.isEmpty(number),
                TextUtils.isEmpty(label) ? context.getString(R.string.obu__livetracking_call, number) : label);
        if (tracking) {
            view.setCurrentVehicleLiveTracking(true);
        }
        showStatus();
        view.refreshOverflowMenu();
    }

    public void detach() {
        // Stops the tick before the view is dropped; showCountdown also checks for a null view, so
        // a stray tick does nothing.
        handler.removeCallbacks(countdown);
        view = null;
    }

    public void destroy() {
        handler.removeCallbacks(countdown);
        // After this, store changes no longer reach refresh.
        contentResolver.unregisterContentObserver(observer);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem start = menu.findItem(R.id.obu__livetracking_menuitem_start);
        if (start != null) {
            // Start is shown only for a vehicle with an OBU that is not polled, and only while no
            // start or stop request is in progress, so a second request is not offered meanwhile.
            start.setVisible(hasObu && !tracking && !requestHelper.isRequestInProgress(updateRequestId));
        }
    }

    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.obu__livetracking_menuitem_start) {
            // Asks for tracking for DURATION_SECONDS; polling starts only when the cloud's answer
            // comes back enabled.
            updateLiveTracking(new LiveTrackingState(true, DURATION_SECONDS));
        } else if (itemId == R.id.obu__livetracking_menuitem_call911) {
            // Opens the dialer with the number filled in rather than placing the call.
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userConfigurationManager.getEmergencyNumber()));
            context.startActivity(call);
        } else {
            return false;
        }
        return true;
    }

    /** Stop: ends the tracking at the cloud, which ends the polling. */
    public void disableLiveTracking() {
        updateLiveTracking(new LiveTrackingState(false, 0));
    }

    /**
     * A state from the cloud (asked for, or after a start) that runs starts the polling, unless
     * the vehicle is polled already.
     */
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        // Answers to any request other than the latest state query or update are dropped.
        if (requestId != stateRequestId && requestId != updateRequestId) {
            return;
        }
        // Only the start or stop request showed the progress bar, so only its answer hides it.
        if (requestId == updateRequestId && view != null) {
            view.showProgressBar(false);
        }
        LiveTrackingState state = resultData.getParcelable(EXTRA_STATE);
        // Polling starts only for an enabled state with time left, and only if the vehicle is not
        // polled already, so a second state answer does not start a second poll. Example: enabled,
        // 900 seconds left and interval 0 give startLiveTracking(user, vehicle, 900, 1, 3),
        // because an interval below 1 becomes 1.
        if (state != null && state.enabled && state.remainingSeconds > 0
                && !LiveTrackingContent.isVehiclePolling(contentResolver, vehicleId)) {
            requestHelper.startLiveTracking(userIdNumber, vehicleIdNumber, state.remainingSeconds,
                    Math.max(1, state.updateIntervalSeconds), MAX_FAILED_POLLS);
            if (view != null) {
                view.onLiveTrackingStarted();
            }
        }
    }

    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        // Failures of the state query stay silent; a failed start or stop shows its status
        // message, or the generic error, and refreshes the menu so Start can show again.
        if (requestId == updateRequestId && view != null) {
            view.showProgressBar(false);
            String message = RequestHelperUtil.getStatusMsg(resultData);
            view.showToast(TextUtils.isEmpty(message) ? context.getString(R.string.obu__common_error) : message, Toast.LENGTH_LONG);
            view.refreshOverflowMenu();
        }
    }

    private void updateLiveTracking(LiveTrackingState requested) {
        // A newer request replaces the id, so the answer to an earlier one is then ignored.
        updateRequestId = requestHelper.updateLiveTrackingState(userIdNumber, vehicleIdNumber, requested);
        if (view != null) {
            view.showProgressBar(true);
        }
    }

    /** Reads whether the vehicle is polled, until when, and its last speed and heading. */
    private void refresh() {
        // Stays false when the cursor is null or has no row, which counts as not tracked.
        boolean polling = false;
        Cursor cursor = contentResolver.query(LiveTrackingContent.CONTENT_URI, new String[] {"polling", "durationSeconds", "startTime"},
                "vehicleId = ?", new String[] {vehicleId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Columns follow the projection order: 0 polling, 1 durationSeconds, 2
                    // startTime. Example: startTime 1,000,000 and 900 seconds give endTime
                    // 1,900,000.
                    polling = cursor.getInt(0) == 1;
                    endTime = cursor.getLong(2) + cursor.getInt(1) * 1000L;
                }
            } finally {
                cursor.close();
            }
        }
        // Acts only on a change, so the ended toast shows once when polling goes from on to off.
        // With no view attached only the flag changes, and attach then shows the marker from it.
        if (polling != tracking) {
            tracking = polling;
            if (view != null) {
                view.setCurrentVehicleLiveTracking(polling);
                if (!polling) {
                    view.showToast(R.string.obu__livetracking_ended, Toast.LENGTH_LONG);
                }
                view.refreshOverflowMenu();
            }
        }
        showStatus();
    }

    private void showStatus() {
        // With no view or no tracking, the tick is stopped and the labels are left as they are.
        if (view == null || !tracking) {
            handler.removeCallbacks(countdown);
            return;
        }
        Cursor cursor = contentResolver.query(VehicleLocationContent.CONTENT_URI, new String[] {"speed", "heading"}, "vehicleId = ?",
                new String[] {vehicleId}, null);
        if (cursor != null) {
            try {
                // Uses the first row for the vehicle; with none, the labels keep their last text
                // but the countdown still runs.
                if (cursor.moveToFirst()) {
                    view.setSpeedLabel(formatSpeed(cursor.getDouble(0)));
                    view.setHeadingLabel(formatHeading(cursor.getDouble(1)));
                }
            } finally {
                cursor.close();
            }
        }
        showCountdown();
    }

    /** Shows the time left, again each second while tracking. */
    private void showCountdown() {
        // Removing first leaves a single pending tick, whichever path calls this.
        handler.removeCallbacks(countdown);
        if (view != null && tracking) {
            // Time left in whole seconds, never negative. Example: 125,400 ms left gives 125 s,
            // shown as 2:05; past endTime it shows 0:00 while the stored row still says polling.
            long seconds = Math.max(0, endTime - dateProvider.get().getTime()) / 1000;
            // Locale.US keeps the digits ASCII whatever the device locale.
            view.updateCountdownLabel(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(countdown, 1000);
        }
    }

    /** Speed in km/h, shown in the user's measurement system. */
    private String formatSpeed(double kilometresPerHour) {
        // Rounds to whole units after any conversion; metric values pass through unchanged.
        return userConfigurationManager.getMeasurementSystemType() == MeasurementSystemType.IMPERIAL
                ? context.getString(R.string.obu__livetracking_speedMph, Math.round(kilometresPerHour * MILES_PER_KILOMETRE))
                : context.getString(R.string.obu__livetracking_speedKmh, Math.round(kilometresPerHour));
    }

    /** Heading in degrees clockwise from north, as the nearest of eight compass points. */
    private String formatHeading(double degrees) {
        String[] points = context.getResources().getStringArray(R.array.obu__livetracking_compassPoints);
        // Normalises to 0–360 first, because % keeps the sign of a negative value, then rounds to
        // the nearest 45° sector; the final % 8 folds values that round to 8 back to north.
        // Example: -30 becomes 330, and 330/45 = 7.33 gives index 7; 350/45 = 7.78 rounds to 8,
        // giving index 0.
        int index = (int) Math.round((((degrees % 360) + 360) % 360) / 45) % 8;
        // The string array needs at least eight entries, ordered clockwise from north to match the
        // index.
        return context.getString(R.string.obu__livetracking_heading, points[index], Math.round(degrees));
    }
}
