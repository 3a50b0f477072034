/*
 * Base activity that hosts the navigation drawer and runs RoboGuice injection and lifecycle events
 * by hand. onCreate builds the injector, injects fields, reads the top-level intent extra, sets
 * the layout and binds the drawer. Each lifecycle override calls activityHelper and fires the
 * matching RoboGuice event. The @Observes methods pass those events on to activityCountMonitor.
 * The topLevelActivity flag decides the drawer indicator, Up and Back behaviour. It also supplies
 * default request callbacks, toast and dialog display, and an action bar title loaded
 * asynchronously from the selected vehicle.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.DelphiActivityHelper;
import com.jalvono.delphi.obu.ui.DialogMessageInterface;
import com.jalvono.delphi.obu.ui.ProcessOnRequestFinishedCallbacks;
import com.jalvono.delphi.obu.ui.RequestManager;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.ui.pincode.PincodeManager;
import com.jalvono.delphi.obu.util.ProgressDialogHelper;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnConfigurationChangedEvent;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DelphiMenuActivity extends ActionBarActivity implements 
        DialogMessageInterface,
        ProcessOnRequestFinishedCallbacks, RoboContext {

    @Inject
    @MainHandler
    protected Handler handler;

    @Inject
    protected DelphiNavigationDrawer delphiNavigationDrawer;

    /**
     * Taken from the injector in onCreate rather than injected, so it must be set before any
     * lifecycle override fires an event through it.
     */
    protected EventManager eventManager;

    @Inject
    ContentViewListener ignored;

    @Inject
    private DelphiActivityHelper activityHelper;

    @Inject
    private ActivityCountMonitor activityCountMonitor;

    @Inject
    protected SessionManager sessionManager;


    @Inject
    private ProgressDialogHelper progressDialogHelper;

    @Inject
    private PincodeManager pincodeManager;

    @Inject
    private RequestManager requestManager;

    @Inject
    private Resources resources;

    @Inject
    private Tracker tracker;

    @Inject
    private VehicleGateway vehicleGateway;

    /**
     * Boxed and assigned only in onCreate, with false when the extra is absent. onBackPressed and
     * onOptionsItemSelected unbox it, so they depend on onCreate having run.
     */
    protected Boolean topLevelActivity;


    /**
     * Holds the latest title load. Each updateActivityTitleWithSelectedVehicleId call replaces it,
     * and onDestroy releases it.
     */
    private Subscription currentVehicleUpdateSubscription;

    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;


    /**
     * RoboGuice's context scope keeps the instances created for this activity in this map, so they
     * live as long as the activity does.
     */
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();  // returned by getScopedObjectMap()

    /**
     * Runs after onRestoreInstanceState, so the toggle indicator matches a drawer that was
     * restored open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        delphiNavigationDrawer.getDrawerToggle().syncState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injector is fetched and members injected before super.onCreate, so requestManager,
        // activityHelper and the drawer exist when the rest of onCreate uses them. Views are
        // injected later, in onSupportContentChanged, because they do not exist yet.
        final RoboInjector injector = RoboGuice.getInjector(this);

        eventManager = injector.getInstance(EventManager.class);
        injector.injectMembersWithoutViews(this);

        // Check for 'topLevel' flag from intent
        topLevelActivity = getIntent().getBooleanExtra(DelphiNavigationDrawer.EXTRA_USE_NAVIGATION_DRAWER, false);
        // A window feature has to be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // The request manager reports finished requests back to this activity through the
        // ProcessOnRequestFinishedCallbacks methods below.
        getRequestManager().setCallbackObject(this);
        getRequestManager().setContext(this);

        // onActivityCreateEvent observes this event and records the creation with
        // activityCountMonitor.
        eventManager.fire(new OnCreateEvent(savedInstanceState));
        setContentView(R.layout.base_navdrawer_activity);

        activityHelper.onCreate();

        // initialize the action bar...
        ActionBar actionBar = getSupportActionBar();
        // The title starts hidden. updateActivityTitleWithVehicleInfo shows it once a vehicle has
        // loaded.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        setContentView(R.layout.base_navdrawer_activity);
        setSupportProgressBarIndeterminateVisibility(false);
        // Must follow setContentView, because binding needs the drawer_layout view from that
        // layout.
        setupNavigationDrawer();
        delphiNavigationDrawer.getDrawerToggle().syncState();

        // Top level activities are indicated by the intent extra and show the drawer indicator
        if (topLevelActivity) {
            delphiNavigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(true);
        } else {
            delphiNavigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * Overridable. The default cast yields null if the content view has no drawer_layout.
     */
    protected void setupNavigationDrawer() {
        delphiNavigationDrawer.setLayout(this, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        eventManager.fire(new OnRestartEvent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityHelper.onStart();
        eventManager.fire(new OnStartEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.send(new AppView(getAnalyticsScreenName()));
        activityHelper.onResume();
        eventManager.fire(new OnResumeEvent());
        // Check for PIN code being necessary and/or running
        pincodeManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityHelper.onPause();
        eventManager.fire(new OnPauseEvent());
        pincodeManager.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        eventManager.fire(new OnNewIntentEvent());
    }

    /**
     * The helper and the event run first. super.onStop sits in finally, so the platform's required
     * super call still happens if an observer throws.
     */
    @Override
    protected void onStop() {
        activityHelper.onStop();
        try {
            eventManager.fire(new OnStopEvent());
        } finally {
            super.onStop();
        }
    }

    /**
     * The nested finally blocks make sure the injector is destroyed and super.onDestroy runs even
     * if an observer of OnDestroyEvent throws.
     */
    @Override
    protected void onDestroy() {
        try {
            eventManager.fire(new OnDestroyEvent());
        } finally {
            try {
                RoboGuice.destroyInjector(this);
            } finally {
                super.onDestroy();
            }
        }
        if (currentVehicleUpdateSubscription != null) {
            currentVehicleUpdateSubscription.unsubscribe();
        }
        currentVehicleUpdateSubscription = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The old configuration is read before super applies the new one, so the event carries
        // both the old and the new values.
        Configuration currentConfig = getResources().getConfiguration();
        super.onConfigurationChanged(newConfig);
        eventManager.fire(new OnConfigurationChangedEvent(currentConfig, newConfig));
        // The drawer toggle is told about the change so it can refresh its indicator.
        delphiNavigationDrawer.getDrawerToggle().onConfigurationChanged(newConfig);
    }

    /**
     * The support content view has just been set, so view members can now be injected.
     */
    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        RoboGuice.getInjector(this).injectViewMembers(this);
        eventManager.fire(new OnContentChangedEvent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        eventManager.fire(new OnActivityResultEvent(requestCode, resultCode, data));
    }

    /**
     * With topLevelActivity true and no fragments on the back stack, Back sends the whole task to
     * the background instead of finishing. With one or more stacked fragments, super pops the top
     * one.
     */
    @Override
    public void onBackPressed() {
        if (topLevelActivity && getBackStackEntryCount() == 0) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }


    public String getAuthenticatedUserId() {
        return activityHelper.getAuthenticatedUserId();
    }


    public RequestManager getRequestManager() {
        return requestManager;
    }


    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    /**
     * Home on a top-level screen lets the drawer react and then defers to super. Otherwise Home
     * pops one fragment if any are stacked, or finishes the activity, and returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnResult = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (topLevelActivity) {
                    delphiNavigationDrawer.onOptionsItemSelected(item);
                    returnResult = super.onOptionsItemSelected(item);
                } else {
                    if (getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        finish();
                    }
                }
                break;
            default:
                returnResult = super.onOptionsItemSelected(item);
        }
        return returnResult;
    }

    /**
     * These observers receive the events fired by the lifecycle overrides and keep
     * activityCountMonitor's created and started counts in step with this activity.
     */
    public void onActivityCreateEvent(@Observes OnCreateEvent onCreateEvent) {
        activityCountMonitor.onActivityCreated(this);
    }


    public void onActivityDestroyEvent(@Observes OnDestroyEvent onDestroyEvent) {
        activityCountMonitor.onActivityDestroyed(this);
    }

    public void onActivityStartEvent(@Observes OnStartEvent onStartEvent) {
        activityCountMonitor.onActivityStarted(this);
    }

    public void onActivityStopEvent(@Observes OnStopEvent onStopEvent) {
        activityCountMonitor.onActivityStopped(this);
    }


    protected int getBackStackEntryCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }


    /**
     * Subclasses override these request callbacks to react to results. Here every result is
     * ignored.
     */
    @Override
    public void processOnRequestSuccessfullyFinished(int requestId, int resultCode, Bundle resultData) {
        // default: do nothing
    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(int requestId, int resultCode, Bundle resultData) {
        // default: do nothing
    }

    @Override
    public boolean isEnableProcessingCommonErrorTypes(int requestId) {
        // default: enabled
        return true;
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
    }


    @Override
    public void showToast(int msgResId, int length) {
        showToast(getString(msgResId), length);
    }


    /**
     * The toast is posted through runOnUiThread, so this may be called from a background thread.
     */
    @Override
    public void showToast(final String msg, final int length) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DelphiMenuActivity.this, msg, length).show();
            }
        });
    }


    /**
     * A fragment already under the same tag is removed in the same transaction, so only one dialog
     * per tag is shown. commitAllowingStateLoss avoids an exception after onSaveInstanceState, but
     * the dialog is not restored with the saved state.
     */
    @Override
    public void showDialog(DialogFragment dialog, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        Fragment existingDialog = getSupportFragmentManager().findFragmentByTag(tag);
        if (existingDialog != null) {
            ft.remove(existingDialog);
        }
        ft.add(dialog, tag);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void showNoConnectivityToast() {
        showToast(getString(R.string.obu__error_noConnectionDialog), Toast.LENGTH_LONG);
    }

    /**
     * A resource id of 0 or less becomes a null string, and show == false makes both strings null.
     * For example, (false, 5, 7) passes (false, null, null).
     */
    @Override
    public void showNonCancellableProgressDialog(boolean show, int title, int message) {
        String titleMessage = show && title > 0 ? getString(title) : null;
        String bodyMessage = show && message > 0 ? getString(message) : null;
        showNonCancellableProgressDialog(show, titleMessage, bodyMessage);
    }

    @Override
    public void showNonCancellableProgressDialog(boolean show, String title, String message) {
        progressDialogHelper.showNonCancellableProgressDialog(show, title, message);
    }

    public String getMapProvider() {
        return activityHelper.getMapProvider();
    }

    /**
     * The match ignores case, so "google" counts. A null or empty provider gives false.
     */
    public boolean usingGoogleMapsProvider() {
        return !TextUtils.isEmpty(getMapProvider()) && getMapProvider().equalsIgnoreCase("Google");
    }

    /**
     * The id is passed on as its decimal text, for example 42 becomes "42".
     */
    public void updateActivityTitleWithSelectedVehicleId(int vehicleId, boolean includeDescription) {
        updateActivityTitleWithSelectedVehicleId(Integer.toString(vehicleId), includeDescription);
    }

    public void updateActivityTitleWithSelectedVehicleId(String vehicleId, final boolean includeDescription) {
        // The vehicle loads on the io scheduler, and bindActivity delivers the result on the main
        // thread while the activity is alive. An earlier load still running is dropped, so only the
        // most recent vehicle sets the title.
        if (currentVehicleUpdateSubscription != null) {
            currentVehicleUpdateSubscription.unsubscribe();
        }
        currentVehicleUpdateSubscription =
                AndroidObservable.bindActivity(this, vehicleGateway.loadVehicleWithVehicleId(vehicleId))
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Vehicle>() {
                            @Override
                            public void call(Vehicle vehicle) {
                                updateActivityTitleWithVehicleInfo(vehicle, includeDescription);
                            }
                        });
    }

    /**
     * A null vehicle or a missing action bar leaves the title unchanged. When includeDescription
     * is false, any earlier subtitle stays as it was.
     */
    private void updateActivityTitleWithVehicleInfo(Vehicle vehicle, boolean includeDescription) {
        if (vehicle != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);

                VehicleDescription vd = new VehicleDescription.Builder(resources)
                        .setYear(vehicle.year)
                        .setModel(vehicle.model)
                        .setNickname(vehicle.nickname)
                        .setFriendlyName(vehicle.friendlyName)
                        .setDescription(vehicle.description)
                        .setVin(vehicle.vin)
                        .build();
                actionBar.setTitle(vd.getTitle());
                if (includeDescription) {
                    actionBar.setSubtitle(vd.getSubtitle());
                }
            }
        }
    }


    /**
     * Sent to the tracker on every onResume. Subclasses override it to name their screen.
     */
    protected String getAnalyticsScreenName() {
        return null;
    }

    public void setDrawerStateChangedListener(DrawerStateMonitor.DrawerStateChangedListener listener) {
        delphiNavigationDrawer.setDrawerStateChangedListener(listener);
    }

}
