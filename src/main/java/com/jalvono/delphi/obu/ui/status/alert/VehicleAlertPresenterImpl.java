/*
 * Keeps the vehicle alert list for one screen, turning each batch from the alert provider into
 * display rows and pushing them to whichever view is attached. init reads the vehicleId,
 * subscribes to alert updates, starts monitoring that vehicle, and moves monitoring whenever the
 * current vehicle changes. Both streams deliver on the injected handler's thread. Row taps toggle
 * a checked flag and push the list again, and clear collects the checked ids for the view to
 * confirm. destroy unsubscribes both streams, while attach and detach only swap the view
 * reference.
 */
package com.jalvono.delphi.obu.ui.status.alert;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.alert.VehicleAlertProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertFormatted;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertListItem;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VehicleAlertPresenterImpl implements VehicleAlertPresenter {

    private VehicleAlertsView view;
    private UserConfigurationManager userConfigurationManager;
    private VehicleAlertProvider vehicleAlertProvider;
    private CurrentVehicleProvider currentVehicleProvider;

    private String vehicleId;
    private Subscription vehicleAlertsSubscription;
    private Subscription currentVehicleSubscription;
    /**
     * Holds the last rows stored while a view was attached; onAlertClicked and onClearClicked
     * search it by alertId.
     */
    private List<VehicleAlertListItem> vehicleAlertListItems;
    private Handler handler;
    private Context context;

    @Inject
    public VehicleAlertPresenterImpl(Context context, UserConfigurationManager userConfigurationManager, VehicleAlertProvider vehicleAlertProvider, CurrentVehicleProvider currentVehicleProvider, @MainHandler Handler handler) {
        this.userConfigurationManager = userConfigurationManager;
        this.vehicleAlertProvider = vehicleAlertProvider;
        this.currentVehicleProvider = currentVehicleProvider;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void init(Bundle bundle) {
        loadArguments(bundle);
        // Created before subscribing, so ProcessAlerts and the click handlers never meet a null
        // list.
        vehicleAlertListItems = new ArrayList<>();
        // Work starts on a new thread, but results are observed on the handler's thread, so
        // ProcessAlerts and the view calls run there.
        vehicleAlertsSubscription = vehicleAlertProvider.getAlertsUpdates()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new ProcessAlerts())
                .subscribe();

        // If init received no bundle, vehicleId is still null at this call.
        vehicleAlertProvider.monitor(vehicleId);

        currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        // A new current vehicle replaces vehicleId and moves monitoring to it, so
                        // that vehicle's alerts arrive through the same alert subscription.
                        vehicleId = vehicle.vehicleId;
                        vehicleAlertProvider.monitor(vehicleId);
                    }
                })
                .subscribe();
    }

    private void loadArguments(Bundle bundle) {
        // A null bundle is accepted and leaves vehicleId unchanged, while a bundle without
        // vehicleId throws at once.
        if (bundle != null) {
            vehicleId = bundle.getString("vehicleId");
            if (vehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
        }
    }

    @Override
    public void onAlertClicked(int alertId) {
        VehicleAlertListItem listItem = getListItem(alertId);
        if (listItem != null) {
            // An unknown id leaves every row as it is, but the view is still refreshed.
            listItem.isChecked = !listItem.isChecked;
        }
        // Pushes the same list again, so the adapter rebinds its rows with the new checked state.
        updateView();
    }

    private VehicleAlertListItem getListItem(int id) {
        VehicleAlertListItem listItem = null;
        for (VehicleAlertListItem item : vehicleAlertListItems) {
            if (item.alertId == id) {
                listItem = item;
                break;
            }
        }
        return listItem;
    }

    @Override
    public void onClearClicked() {
        ArrayList<String> selectedAlertIds = new ArrayList<>();
        for (VehicleAlertListItem item : vehicleAlertListItems) {
            if (item.isChecked) {
                // Ids become strings because the clear request takes string ids; for example,
                // alertId 42 becomes "42".
                String id = String.valueOf(item.alertId);  //prepare list of item ids that are checked
                selectedAlertIds.add(id);                  //send this list to delete in vehicle fragment
            }
        }
        // The view is asked nothing when no row is checked or no view is attached.
        if (!selectedAlertIds.isEmpty() && (view != null)) {
            view.confirmDeleteAlerts(selectedAlertIds);
        }
    }

    @Override
    public void attach(VehicleAlertsView view) {
        // Attaching does not replay the list; the view gets rows on the next alert batch or tap.
        this.view = view;
    }

    @Override
    public void detach() {
        this.view = null;
    }

    @Override
    public void destroy() {
        // The null checks make a second destroy, or one before init, do nothing.
        if (vehicleAlertsSubscription != null) {
            vehicleAlertsSubscription.unsubscribe();
            vehicleAlertsSubscription = null;
        }
        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
    }

    private void updateView() {
        if (view != null) {
            view.addAlerts(vehicleAlertListItems);
        }
        updateViewVisibility();
    }

    /**
     * New rows are stored only while a view is attached; a batch arriving while detached is not
     * kept, so later taps search the previous rows.
     */
    private void updateView(List<VehicleAlertListItem> vehicleAlertListItems) {
        if (view != null) {
            view.addAlerts(vehicleAlertListItems);
            // Uses clear and then addAll, so the field keeps the same list object while taking the
            // new contents.
            this.vehicleAlertListItems.clear();
            this.vehicleAlertListItems.addAll(vehicleAlertListItems);
        }
        updateViewVisibility();
    }

    private void updateViewVisibility() {
        if (view != null) {
            // An empty list shows the no-alerts message, and any rows bring the list back.
            if (vehicleAlertListItems.isEmpty()) {
                view.showNoAlertsMessage();
            } else {
                view.showListView();
            }
        }
    }

    private class ProcessAlerts implements Action1<List<VehicleAlert>> {

        @Override
        public void call(List<VehicleAlert> alerts) {
            List<VehicleAlertListItem> listItems = new ArrayList<>();
            // Format settings are read for each batch, so a changed time format or unit system
            // shows on the next update.
            String timeFormat = userConfigurationManager.getTimeFormat();
            MeasurementSystemType measurementSystemType = userConfigurationManager.getMeasurementSystemType();
            for (VehicleAlert vehicleAlert : alerts) {
                VehicleAlertFormatted formattedAlert = new VehicleAlertFormatted(context, vehicleAlert, timeFormat, measurementSystemType);
                VehicleAlertListItem listItem = new VehicleAlertListItem(formattedAlert);
                listItems.add(listItem);
            }
            updateView(listItems);
        }
    }
}
