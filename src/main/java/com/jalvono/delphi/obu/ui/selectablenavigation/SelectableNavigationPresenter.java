/*
 * init registers one content observer on the vehicle and vehicle-reference tables and subscribes
 * to current-vehicle updates. Each of these calls loadVehicles, which cancels the previous load,
 * reads the user's vehicles on the io scheduler and delivers them on the handler's thread.
 * showVehicles then turns the vehicles into items and marks the current one, but only while a view
 * in list mode is attached. init clears the view, so attach must follow it. detach stops the
 * showing but not the following, and destroy stops both.
 */
package com.jalvono.delphi.obu.ui.selectablenavigation;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fills the action bar's vehicle drop-down with the user's vehicles and shows the current vehicle
 * as chosen; choosing another entry makes that vehicle the current one (CurrentVehicleProvider),
 * which every screen following the current vehicle then shows. The list is read again whenever the
 * vehicles or the current vehicle change.
 */
public class SelectableNavigationPresenter {

    private final VehicleGateway vehicleGateway;
    private final CurrentVehicleProvider currentVehicleProvider;
    private final Resources resources;
    private final ContentResolver contentResolver;
    private final Handler handler;

    /**
     * Null until init; loadVehicles does nothing while it is null.
     */
    private String userId;
    private SelectableNavigationView view;
    private boolean listModeEnabled;
    /**
     * Empty at first, so showVehicles and onNavigationItemSelected work before the first load
     * arrives.
     */
    private List<Vehicle> vehicles = Collections.emptyList();
    /**
     * Starts as INVALID_VEHICLE rather than null, so its vehicleId can be read before any update.
     */
    private Vehicle currentVehicle = CurrentVehicleProvider.INVALID_VEHICLE;
    private Subscription currentVehicleSubscription;
    private Subscription vehiclesSubscription;
    private ContentObserver vehiclesObserver;

    @Inject
    public SelectableNavigationPresenter(VehicleGateway vehicleGateway, CurrentVehicleProvider currentVehicleProvider,
                                         Resources resources, ContentResolver contentResolver, @MainHandler Handler handler) {
        this.vehicleGateway = vehicleGateway;
        this.currentVehicleProvider = currentVehicleProvider;
        this.resources = resources;
        this.contentResolver = contentResolver;
        this.handler = handler;
    }

    /**
     * Starts following the vehicles of the user and the current vehicle.
     */
    public void init(String userId) {
        // Drops the observer and subscriptions of an earlier init so nothing is registered twice.
        // It also clears the view.
        destroy();
        this.userId = userId;
        // Built on the handler so onChange runs on the same thread as the subscription results,
        // the only threads that write vehicles and currentVehicle here.
        vehiclesObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadVehicles();
            }
        };
        // With notifyForDescendants true, changes under either URI also trigger a reload.
        contentResolver.registerContentObserver(VehicleContent.CONTENT_URI, true, vehiclesObserver);
        contentResolver.registerContentObserver(VehicleReferenceContent.CONTENT_URI, true, vehiclesObserver);

        currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates()
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .subscribe(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        currentVehicle = vehicle;
                        // Reloading recomputes which entry is marked, with the newest list.
                        loadVehicles();
                    }
                }, logError("current vehicle"));
        // Loads once right away instead of waiting for a first change.
        loadVehicles();
    }

    /**
     * Shows the list in the view from now on; a view not in list mode gets nothing.
     */
    public void attach(SelectableNavigationView view, boolean listModeEnabled) {
        this.view = view;
        this.listModeEnabled = listModeEnabled;
        // Shows the last loaded list at once if there is one.
        showVehicles();
    }

    public void detach() {
        // Loads go on; their results are kept and shown on the next attach.
        view = null;
    }

    /**
     * Stops following the vehicles; init starts again.
     */
    public void destroy() {
        view = null;
        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
        if (vehiclesSubscription != null) {
            vehiclesSubscription.unsubscribe();
            vehiclesSubscription = null;
        }
        if (vehiclesObserver != null) {
            contentResolver.unregisterContentObserver(vehiclesObserver);
            vehiclesObserver = null;
        }
    }

    /**
     * Makes the vehicle at the position the current vehicle, unless it already is.
     */
    public void onNavigationItemSelected(int position) {
        // Ignores positions outside the loaded list, such as any position while the list is still
        // empty.
        if (position < 0 || position >= vehicles.size()) {
            return;
        }
        Vehicle chosen = vehicles.get(position);
        // Choosing the vehicle that is already current makes no call.
        if (chosen.vehicleId.equals(currentVehicle.vehicleId)) {
            return;
        }
        Ln.d("vehicle chosen: %s", chosen);
        // Only asks the provider to change the vehicle. The mark in the view moves when
        // getCurrentVehicleUpdates reports the new vehicle and triggers a reload.
        currentVehicleProvider.setCurrentVehicle(chosen.vehicleId)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void ignored) {
                    }
                }, logError("choosing a vehicle"));
    }

    private void loadVehicles() {
        if (userId == null) {
            return;
        }
        // Cancels the earlier load so that, when changes come quickly, an older result can't
        // arrive after a newer one and replace it.
        if (vehiclesSubscription != null) {
            vehiclesSubscription.unsubscribe();
        }
        vehiclesSubscription = vehicleGateway.loadVehiclesForUserId(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .subscribe(new Action1<List<Vehicle>>() {
                    @Override
                    public void call(List<Vehicle> loaded) {
                        vehicles = loaded;
                        showVehicles();
                    }
                }, logError("vehicles"));
    }

    private void showVehicles() {
        // The loaded vehicles are still kept, so a later attach in list mode can show them.
        if (view == null || !listModeEnabled) {
            return;
        }
        List<SelectableNavigationViewItem> items = new ArrayList<SelectableNavigationViewItem>();
        // Stays -1 when the current vehicle isn't in the list, and then no selection is set.
        int selected = -1;
        for (int i = 0; i < vehicles.size(); i++) {
            Vehicle vehicle = vehicles.get(i);
            VehicleDescription description = new VehicleDescription.Builder(resources)
                    .setYear(vehicle.year)
                    .setModel(vehicle.model)
                    .setNickname(vehicle.nickname)
                    .setFriendlyName(vehicle.friendlyName)
                    .setDescription(vehicle.description)
                    .setVin(vehicle.vin)
                    .build();
            items.add(new SelectableNavigationViewItem(vehicle.vehicleId, description.getTitle(), description.getSubtitle()));
            if (vehicle.vehicleId.equals(currentVehicle.vehicleId)) {
                selected = i;
            }
        }
        view.setNavigationItems(items);
        if (selected >= 0) {
            view.setSelectedNavigationItem(selected);
        }
    }

    /**
     * Logs the error and goes no further. Under Rx, an error ends that subscription, so a failed
     * current-vehicle stream stays silent until init runs again.
     */
    private static Action1<Throwable> logError(final String what) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Ln.e(throwable, "loading %s failed", what);
            }
        };
    }
}
