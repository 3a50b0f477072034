/*
 * Decides when to request fresh vehicle information and user configuration from the server for the
 * selected vehicle. Four triggers feed initiateRefreshIfNecessary: a change of selected vehicle,
 * the started-activity count rising from zero, connectivity coming back online and a change of
 * this vehicle's refresh-date preference. A refresh needs a vehicle id, at least one started
 * activity, an online connection and a stored refresh date more than 30 seconds old. Refresh dates
 * are kept per vehicle in SharedPreferences through VehicleRefreshUtil and stamped when the
 * selection moves away from a vehicle or when the count drops to zero. init must run after
 * injection to register all listeners.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor.OnStartStopActivityCountChangedListener;
import com.jalvono.delphi.obu.domain.interactor.monitor.SelectedVehicleMonitor;
import com.jalvono.delphi.obu.domain.interactor.monitor.SelectedVehicleMonitor.OnSelectedVehicleChangedListener;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

import roboguice.util.Ln;

@Singleton
public class VehicleRefreshManager implements OnSharedPreferenceChangeListener {

    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final DateProvider dateProvider;
    private final DelphiRequestHelper requestHelper;
    private final ConnectivityStatus connectivityStatus;
    private final SessionManager sessionManager;
    private final SelectedVehicleMonitor selectedVehicleMonitor;
    private final ActivityCountMonitor activityCountMonitor;

    /**
     * Last count reported by the activity monitor; zero means no activity is started, which blocks
     * refreshes.
     */
    private int activeActivityCount;
    /**
     * Id of the selected vehicle as text; stays null until a positive vehicle id arrives.
     */
    private String vehicleId;

    @Inject
    VehicleRefreshManager(Context context, SharedPreferences sharedPreferences, DateProvider dateProvider, DelphiRequestHelper requestHelper, ConnectivityStatus connectivityStatus, SessionManager sessionManager, SelectedVehicleMonitor selectedVehicleMonitor, ActivityCountMonitor activityCountMonitor) {
        // The application context is kept so the connectivity receiver is not tied to one
        // activity's lifetime.
        this.context = context.getApplicationContext();
        this.sharedPreferences = sharedPreferences;
        this.dateProvider = dateProvider;
        this.requestHelper = requestHelper;
        this.connectivityStatus = connectivityStatus;
        this.sessionManager = sessionManager;
        this.selectedVehicleMonitor = selectedVehicleMonitor;
        this.activityCountMonitor = activityCountMonitor;
    }

    @PostInjection
    public void init() {
        this.selectedVehicleMonitor.setOnSelectedVehicleChangedListener(this.selectedvehicleChangedListener);
        this.activityCountMonitor.addOnStartStopActivityCountListener(this.activityStartStopCountChanged);
        this.context.registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // quick prefix check before building the full refresh key
        if (!TextUtils.isEmpty(vehicleId) && key.startsWith(VehicleRefreshUtil.REFRESH_KEY_FORMAT.substring(0, 1))) {
            // Only the refresh key of the currently selected vehicle matters; keys of other
            // vehicles are ignored.
            if (key.equals(VehicleRefreshUtil.getPrefsRefreshKey(vehicleId))) {
                initiateRefreshIfNecessary();
            }
        }
    }

    private final OnSelectedVehicleChangedListener selectedvehicleChangedListener = new OnSelectedVehicleChangedListener() {
        @Override
        public void onSelectedVehicleChanged(int vehicleId) {
            // Ids of zero or below are ignored, so the previously selected vehicle stays in place.
            if (vehicleId > 0) {
                Ln.d("onSelectedVehicleChanged(%s)", vehicleId);
                VehicleRefreshManager.this.onSelectedVehicleChanged(String.valueOf(vehicleId));
            }
        }
    };

    private final OnStartStopActivityCountChangedListener activityStartStopCountChanged = new OnStartStopActivityCountChangedListener() {
        @Override
        public void onStartStopActivityCountChanged(int startedActivityCount) {
            Ln.d("onStartStopActivityCountChanged(%s)", startedActivityCount);
            onActivityCountChanged(startedActivityCount);
        }
    };

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast that leaves the device online triggers a check; going offline is
            // ignored.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (connectivityStatus.isOnline()) {
                    VehicleRefreshManager.this.onConnectionResume();
                }
            }
        }
    };

    /**
     * The refresh date is stamped before vehicleId is replaced, so it is written under the
     * outgoing vehicle's key, not the new one.
     */
    void onSelectedVehicleChanged(String vehicleId) {
        updateCurrentSelectedVehicleRefreshDate();
        this.vehicleId = vehicleId;
        if (vehicleId != null) {
            initiateRefreshIfNecessary();
        }
    }

    void onConnectionResume() {
        initiateRefreshIfNecessary();
    }

    void onActivityCountChanged(int activityCount) {
        int previousActive = this.activeActivityCount;
        this.activeActivityCount = activityCount;

        // Example: going from 0 to 1 started activities checks for a refresh, 1 to 0 stamps the
        // refresh date, and 2 to 1 does nothing.
        if (previousActive == 0 && activityCount > 0) {
            initiateRefreshIfNecessary();
        } else if (previousActive > 0 && activityCount == 0) {
            updateCurrentSelectedVehicleRefreshDate();
        }
    }

    private void initiateRefreshIfNecessary() {
        if (this.vehicleId != null && isAppActive()) {
            if (connectivityStatus.isOnline()) {
                Date now = this.dateProvider.get();
                if (needsRefresh(now)) {
                    refresh();
                } else {
                    Ln.d("vehicle information doesn't need refresh, skipping");
                }
            } else {
                Ln.d("device not connected, skipping");
            }
        }
    }

    private void refresh() {
        Ln.d("refreshing vehicle information");
        // The id parses as a long on the listener path, since it came from String.valueOf of a
        // positive int.
        this.requestHelper.getVehicleInfo(sessionManager.getSessionUserId(), Long.parseLong(vehicleId));

        // Requested together with the vehicle info on each refresh, using the same session user id
        // as a string.
        requestHelper.getUserConfiguration(String.valueOf(sessionManager.getSessionUserId()));
    }

    private boolean needsRefresh(Date dateNow) {
        Date lastRefresh = getLastRefresh(vehicleId);
        // Example: now at 100000 ms gives a window at 70000 ms; a last refresh at 65000 ms is
        // before it and triggers a refresh, while 80000 ms or exactly 70000 ms skips it.
        Date ttlWindow = new Date(dateNow.getTime() - 30000L);
        return lastRefresh.before(ttlWindow);
    }

    private Date getLastRefresh(String vehicleId) {
        return VehicleRefreshUtil.getRefreshDate(this.sharedPreferences, vehicleId);
    }

    private void updateCurrentSelectedVehicleRefreshDate() {
        if (this.vehicleId != null) {
            VehicleRefreshUtil.setRefreshDate(this.sharedPreferences, vehicleId, dateProvider.get());
        }
    }

    /**
     * The app counts as active while at least one activity is started.
     */
    private boolean isAppActive() {
        return this.activeActivityCount > 0;
    }
}
