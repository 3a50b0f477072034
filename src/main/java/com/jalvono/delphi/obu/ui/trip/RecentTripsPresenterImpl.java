/*
 * Presents the recent trips of one vehicle and keeps a view in step with them. init reads the user
 * and vehicle ids, points the trips provider at that vehicle and subscribes to two streams: trip
 * lists and current-vehicle changes. Both streams deliver on the injected handler's thread. Each
 * trip list is compared with the cached recentTrips: the view either gets only the new tail or is
 * cleared and refilled, with rows formatted from the user's time format and measurement system.
 * attach and detach bind the view, which is null in between, paging requests are matched by
 * requestId_moreTrips, and destroy ends both subscriptions.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.RecentTripMapper;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripsProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecentTripsPresenterImpl implements RecentTripsPresenter {

    private final Context context;
    private final DelphiRequestHelper requestHelper;
    private final UserConfigurationManager userConfigurationManager;
    /**
     * Null while no view is attached; trip updates still refresh the cache and skip the view
     * calls.
     */
    private RecentTripView view;
    private RecentTripsProvider recentTripsProvider;
    private CurrentVehicleProvider currentVehicleProvider;
    /**
     * Trips already handed to the view, in delivery order; its size decides whether the next list
     * is appended or replaces everything.
     */
    private List<RecentTrip> recentTrips;
    private String userId;
    private String vehicleId;
    /**
     * Id of the latest paging request for older trips; it is 0 until the first request is made.
     */
    private int requestId_moreTrips;
    private Handler handler;
    /**
     * Both subscriptions are kept only so destroy can unsubscribe them.
     */
    private Subscription recentTripsSubscription;
    private Subscription currentVehicleSubscription;

    @Inject
    public RecentTripsPresenterImpl(Context context, DelphiRequestHelper requestHelper, UserConfigurationManager userConfigurationManager, RecentTripsProvider recentTripsProvider, CurrentVehicleProvider currentVehicleProvider, @MainHandler Handler handler) {
        this.context = context;
        this.requestHelper = requestHelper;
        this.userConfigurationManager = userConfigurationManager;
        this.recentTripsProvider = recentTripsProvider;
        this.currentVehicleProvider = currentVehicleProvider;
        this.recentTrips = new ArrayList<>();
        this.handler = handler;
    }

    @Override
    public void init(Bundle bundle) {
        loadArguments(bundle);
        // If the bundle was null, vehicleId still holds its earlier value, which is null on first
        // use.
        recentTripsProvider.monitor(vehicleId);
        // Work runs off the main thread, but results are observed on the handler's thread, so the
        // cache and the view are only changed there.
        recentTripsSubscription = recentTripsProvider.getRecentTripUpdates().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.handlerThread(handler)).doOnNext(new CreateFormattedTripsAndNotifyView()).subscribe();
        currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.handlerThread(handler)).doOnNext(new Action1<Vehicle>() {
            @Override
            public void call(Vehicle vehicle) {
                // Switching vehicles replaces vehicleId, so later paging requests ask for the new
                // vehicle, and the provider is pointed at it too.
                RecentTripsPresenterImpl.this.vehicleId = vehicle.vehicleId;
                recentTripsProvider.monitor(RecentTripsPresenterImpl.this.vehicleId);
            }
        }).subscribe();
    }

    @Override
    public void attach(RecentTripView recentTripView) {
        view = recentTripView;

        // detach removes this same request manager, so the two calls must stay paired.
        requestHelper.addOnRequestFinishedListener(view.getRequestManager());

        // When a paging request started earlier is still running, the newly attached list shows
        // its loading state again.
        boolean inProgress = requestHelper.isRequestInProgress(requestId_moreTrips);
        view.setListViewLoadInProgress(inProgress);
    }

    @Override
    public void detach() {
        // This must come before view is cleared, because it reads the request manager from the
        // view.
        requestHelper.removeOnRequestFinishedListener(view.getRequestManager());
        view = null;
    }

    @Override
    public void destroy() {
        if (recentTripsSubscription != null) {
            recentTripsSubscription.unsubscribe();
            recentTripsSubscription = null;
        }
        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
    }

    @Override
    public void onRecentTripClicked(int recentTripId) {
        Bundle bundle = new Bundle();
        // The details screen receives the trip id as a string under "ignitionCycleId".
        bundle.putString("ignitionCycleId", String.valueOf(recentTripId));

        Intent intent = new Intent(context, RecentTripDetailsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void requestNewTrips() {
        // A second call made while a paging request runs is ignored and keeps the old id. A new
        // request asks for 10 trips older than the provider's earliest timestamp, with both ids
        // parsed as long.
        if (!requestHelper.isRequestInProgress(requestId_moreTrips)) {
            requestId_moreTrips = requestHelper.getRecentTrips(Long.valueOf(userId), Long.valueOf(vehicleId), recentTripsProvider.getEarliestTripTimestamp(), 10, false);
        }
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // Results for any other request id are ignored.
        if (requestId == requestId_moreTrips) {
            view.setListViewLoadComplete();
            // getBoolean returns false when the key is absent, so a payload without
            // "newTripsAdded" is also treated as all trips loaded.
            if (!payload.getBoolean("newTripsAdded")) {
                view.displayAllTripsLoaded();
            }
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        if (requestId == requestId_moreTrips) {
            view.setListViewLoadError();
        }
    }

    /**
     * A null bundle leaves both ids unchanged; a bundle missing either id throws
     * IllegalStateException.
     */
    private void loadArguments(Bundle bundle) {
        if (bundle != null) {
            userId = bundle.getString("userId");
            if (userId == null) {
                throw new IllegalStateException("Please provide a valid userId");
            }
            vehicleId = bundle.getString("vehicleId");
            if (vehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
        }
    }

    /**
     * An empty list clears everything. A longer list appends only its tail. A shorter list, or
     * one of equal size (e.g. with addresses stored since), replaces everything.
     */
    private void createFormattedTripsAndNotifyView(List<RecentTrip> totalTrips) {
        if (totalTrips.isEmpty()) {
            clearTrips();
            if (view != null) {
                view.displayNoTripsAvailable();
            }
        } else {
            List<RecentTripFormatted> pushToView = new ArrayList<>();
            // For example, a cache of 5 and an incoming list of 8 appends the last 3. A list of 5
            // or fewer rebuilds the view.
            if (totalTrips.size() > recentTrips.size()) {
                List<RecentTrip> newTrips = getNewTrips(totalTrips);
                recentTrips.addAll(newTrips);
                pushToView = createFormattedTrips(newTrips);
            } else {
                clearTrips();
                recentTrips.addAll(totalTrips);
                pushToView = createFormattedTrips(totalTrips);
            }
            displayNewTrips(pushToView);
        }
    }

    private List<RecentTrip> getNewTrips(List<RecentTrip> totalTrips) {
        if (!recentTrips.isEmpty()) {
            // The first curIndex entries are taken to be the ones already cached; with an empty
            // cache the whole list counts as new.
            int curIndex = recentTrips.size();
            totalTrips = totalTrips.subList(curIndex, totalTrips.size());
        }
        return totalTrips;
    }

    private void displayNewTrips(List<RecentTripFormatted> newTripsForView) {
        // An empty formatted batch makes no view call.
        if (view != null && !newTripsForView.isEmpty()) {
            view.addTrips(newTripsForView);
        }
    }

    private void clearTrips() {
        recentTrips.clear();
        if (view != null) {
            view.clearTrips();
        }
    }

    private List<RecentTripFormatted> createFormattedTrips(List<RecentTrip> unformattedTrips) {
        // Settings are read on every call, so a changed time format or unit system applies to the
        // next batch, while rows already shown keep theirs until a full replace.
        String timeFormat = userConfigurationManager.getTimeFormat();
        MeasurementSystemType measurementType = userConfigurationManager.getMeasurementSystemType();
        RecentTripMapper mapper = new RecentTripMapper(timeFormat);
        return mapper.getRecentTripsFromUnformatted(context, measurementType, unformattedTrips);
    }

    /**
     * Bridges the Rx chain to the presenter; it runs on the handler's thread because the chain
     * observes there.
     */
    private class CreateFormattedTripsAndNotifyView implements Action1<List<RecentTrip>> {
        @Override
        public void call(List<RecentTrip> recentTrips) {
            createFormattedTripsAndNotifyView(recentTrips);
        }
    }
}
