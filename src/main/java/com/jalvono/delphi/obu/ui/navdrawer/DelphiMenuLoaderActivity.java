/*
 * Abstract base for screens that show a vehicle selector in the action bar's list navigation and a
 * fragment for the current vehicle. onCreate starts monitoring the authenticated user's current
 * vehicle and subscribes to its updates. Each valid vehicle is packed into a Bundle and handed to
 * the subclass's addFragment. The presenter fills the selector through setNavigationItems and
 * setSelectedNavigationItem. It is attached in onResume and detached in onPause.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationAdapter;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationPresenter;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationView;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationViewItem;

import java.util.List;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class DelphiMenuLoaderActivity extends DelphiMenuActivity implements
        ActionBar.OnNavigationListener, SelectableNavigationView {

    @Inject
    private SelectableNavigationPresenter selectableNavigationPresenter;

    private SelectableNavigationAdapter vehiclesAdapter;

    @Inject
    private CurrentVehicleProvider currentVehicleProvider;

    /**
     * This is separate from the parent's private field of the same name. This class releases it in
     * its own onDestroy.
     */
    private Subscription currentVehicleUpdateSubscription;

    private String userId;
    private String selectedVehicleId;
    private String connectedObuId;
    private String selectedVehicleVin;
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restores the values written by onSaveInstanceState.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
            selectedVehicleId = savedInstanceState.getString("vehicleId");
            selectedVehicleVin = savedInstanceState.getString("vehicleVin");
            connectedObuId = savedInstanceState.getString("obuId");
            nickname = savedInstanceState.getString("nickname");
        }

        // This user id drives the vehicle monitor, the presenter and every fragment bundle.
        userId = getAuthenticatedUserId();
        currentVehicleProvider.monitor(userId);
        initializeCurrentVehicleUpdateObsersable();

        selectableNavigationPresenter.init(userId);
        vehiclesAdapter = new SelectableNavigationAdapter(this);
        // The adapter and listener are set before list mode is switched on, so the dropdown has a
        // data source when it appears.
        getSupportActionBar().setListNavigationCallbacks(vehiclesAdapter, this);
        setNavigationList(true);
    }

    private void initializeCurrentVehicleUpdateObsersable() {
        currentVehicleUpdateSubscription = AndroidObservable.bindActivity(this, currentVehicleProvider.getCurrentVehicleUpdates())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        // Updates equal to INVALID_VEHICLE are skipped. The bundle is built at
                        // once, and the posted Runnable adds the fragment on a later turn of the
                        // current thread's looper.
                        if (!CurrentVehicleProvider.INVALID_VEHICLE.equals(vehicle)) {
                            final Bundle bundle = createFragmentBundle(vehicle);
                            final Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    addFragment(bundle);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Receives a Bundle with the keys userId, vehicleId, vehicleVin, obuId, nickname and
     * description.
     */
    public abstract void addFragment(Bundle bundle);

    private Bundle createFragmentBundle(Vehicle vehicle) {
        Bundle b = new Bundle();
        b.putString("userId", userId);
        b.putString("vehicleId", vehicle.vehicleId);
        b.putString("vehicleVin", vehicle.vin);
        b.putString("obuId", vehicle.connectedObuId);
        b.putString("nickname", vehicle.nickname);
        b.putString("description", vehicle.description);
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is attached only while the activity is resumed, and it is told whether
        // list navigation is active.
        selectableNavigationPresenter.attach(this, isListModeEnabled());
    }

    private boolean isListModeEnabled() {
        return getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST;
    }

    @Override
    protected void onPause() {
        super.onPause();
        selectableNavigationPresenter.detach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectableNavigationPresenter.destroy();
        if (currentVehicleUpdateSubscription != null) {
            currentVehicleUpdateSubscription.unsubscribe();
        }
        currentVehicleUpdateSubscription = null;
    }

    /**
     * Returns true to mark the selection as handled, and passes only the position to the
     * presenter.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        selectableNavigationPresenter.onNavigationItemSelected(itemPosition);
        return true;
    }

    /**
     * The description held in fragment bundles is not saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
        outState.putString("vehicleId", selectedVehicleId);
        outState.putString("vehicleVin", selectedVehicleVin);
        outState.putString("obuId", connectedObuId);
        outState.putString("nickname", nickname);
    }


    /**
     * Enabling changes the mode only when it is not already list mode. Disabling returns to
     * standard mode and shows the title again.
     */
    public void setNavigationList(boolean enabled) {
        if (enabled) {
            if (getSupportActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            }
        } else {
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void setNavigationItems(List<SelectableNavigationViewItem> items) {
        vehiclesAdapter.setItems(items);
    }

    /**
     * Selection is applied only in list mode. In any other mode the position is ignored.
     */
    @Override
    public void setSelectedNavigationItem(int position) {
        if (isListModeEnabled()) {
            getSupportActionBar().setSelectedNavigationItem(position);
        }
    }
}
