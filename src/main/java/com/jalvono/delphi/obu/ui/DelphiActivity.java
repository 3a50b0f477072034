/*
 * Base activity that forwards lifecycle steps to DelphiActivityHelper and keeps a RequestManager
 * tied to its state. Requests are restored from the saved bundle on create, re-tracked on resume,
 * stopped on pause and stored on save. Resume also calls the pincode manager and sends an
 * analytics view, while roboguice create, start, stop and destroy events feed the activity count
 * monitor. Request results arrive through the onRequest callbacks, which do nothing here and are
 * meant to be overridden. A launcher-started copy that is not the task root is finished before any
 * setup.
 */
package com.jalvono.delphi.obu.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.ui.pincode.PincodeManager;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.ProgressDialogHelper;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;

import roboguice.activity.event.OnConfigurationChangedEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

import rx.Subscription;

public class DelphiActivity extends RoboActionBarActivity implements DialogMessageInterface, ProcessOnRequestFinishedCallbacks {

	@Inject
	private DelphiActivityHelper activityHelper;
	@Inject
	private ActivityCountMonitor activityCountMonitor;
	@Inject
	private ConnectivityStatus connectivityStatus;
	@Inject
	public DelphiRequestHelper serviceHelper;
	@Inject
	private PincodeManager pincodeManager;
	@Inject
	protected DelphiConfigurationManager delphiConfigurationManager;
	@Inject
	private VehicleGateway vehicleGateway;

	@Inject
	private ProgressDialogHelper progressDialogHelper;

	private Subscription currentVehicleUpdateSubscription;

	@Inject
	private Resources resources;

	@Inject
	private RequestManager requestManager;

	@Inject
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the guard returns true, finish() has already been called, so helper setup, request
		// restore and setContentView are all skipped.
		if (!isLauncherMainAndNotTaskRootBug()) {
			// Must run before the isUsingActionBar check below, because the helper sets that flag
			// while applying the theme.
			this.activityHelper.onCreate();
			getRequestManager().setCallbackObject(this);
			getRequestManager().setContext(this);
			getRequestManager().retrieveAllRequestsFromBundle(savedInstanceState);
			if (this.activityHelper.isUsingActionBar()) {
				// Window features must be requested before setContentView. The indeterminate
				// spinner is enabled here and then hidden until it is needed.
				supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
				setContentView(R.layout.base_activity);
				setSupportProgressBarIndeterminateVisibility(false);
			} else {
				setContentView(R.layout.base_activity);
			}
		}
	}

	public String getAuthenticatedUserId() {
		return this.activityHelper.getAuthenticatedUserId();
	}

	/**
	 * Screen name sent to analytics on resume; null by default.
	 */
	protected String getAnalyticsScreenName() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.activityHelper.onResume();
		// Pairs with stopTrackingAllRequests in onPause, so requests are tracked only while the
		// activity is resumed.
		getRequestManager().reTrackAllRequests();
		pincodeManager.onResume(this);
		tracker.send(new AppView(getAnalyticsScreenName()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.activityHelper.onPause();
		getRequestManager().stopTrackingAllRequests();
		pincodeManager.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Pending requests are written after super so that onCreate can restore them through
		// retrieveAllRequestsFromBundle when the activity is recreated.
		getRequestManager().storeAllRequestsIntoBundle(bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.activityHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.activityHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the vehicle update subscription if one was set, then clears the field so that a
		// later call finds null.
		if (currentVehicleUpdateSubscription != null) {
			currentVehicleUpdateSubscription.unsubscribe();
		}
		currentVehicleUpdateSubscription = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean activityHandled;
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Up pops one fragment when the back stack has entries and finishes the activity only
			// when it is empty. Any other item goes to the superclass.
			if (getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				finish();
			}
			activityHandled = true;
			break;
		}
		default:
			activityHandled = super.onOptionsItemSelected(item);
		}

		return activityHandled;
	}

	protected int getBackStackEntryCount() {
		return getSupportFragmentManager().getBackStackEntryCount();
	}

	@Override
	public void showToast(int msgResId, final int duration) {
		showToast(getString(msgResId), duration);
	}

	@Override
	public void showToast(final String msg, final int duration) {
		// Posting to the UI thread lets callers on background threads show a toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DelphiActivity.this, msg, duration).show();
			}
		});
	}

	@Override
	public void showDialog(DialogFragment dialog, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Create and show the dialog.
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// A fragment already under this tag is removed in the same transaction, so only one dialog
		// per tag is shown.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}

		ft.add(dialog, tag);
		// Unlike commit(), this does not throw after the state has been saved, but the dialog may
		// then not be restored.
		ft.commitAllowingStateLoss();
	}

	public boolean isOnline() {
		return connectivityStatus.isOnline();
	}

	@Override
	public void showNoConnectivityToast() {
		showToast(getString(R.string.obu__dialog_location_livetracking_enabledNoConnectivity), Toast.LENGTH_LONG);
	}

	/**
	 * Roboguice delivers these lifecycle events here, and each one reports the matching transition
	 * of this activity to ActivityCountMonitor.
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

	@Override
	@Deprecated
	public void processOnRequestSuccessfullyFinished(int requestID, int resultCode, Bundle resultData) {
	}

	@Override
	@Deprecated
	public void processOnRequestUnSuccessfullyFinished(int requestID, int resultCode, Bundle resultData) {
	}

	@Override
	public boolean isEnableProcessingCommonErrorTypes(int requestID) {
		// By default every request opts in to common error handling. Subclasses can return false
		// for request ids they handle themselves.
		return true;
	}

	@Override
	public void onRequestSuccessful(int requestID, int resultCode, Bundle resultData) {
		// subclasses override this to handle request results
	}

	@Override
	public void onRequestFailed(int requestID, int resultCode, Bundle resultData) {
		// subclasses override this to handle request results
	}

	public RequestManager getRequestManager() {
		return requestManager;
	}

	@Override
	public void showNonCancellableProgressDialog(boolean enable, int progressTitle, int progressMessage) {
		// A resource id is resolved only when enabling and when it is positive. For example,
		// enable false or an id of 0 gives null, so hiding never reads strings.
		String title = (enable && (progressTitle > 0)) ? getString(progressTitle) : null;
		String message = (enable && (progressMessage > 0)) ? getString(progressMessage) : null;
		this.showNonCancellableProgressDialog(enable, title, message);
	}

	@Override
	public void showNonCancellableProgressDialog(boolean enable, String title, String message) {
		progressDialogHelper.showNonCancellableProgressDialog(enable, title, message);
	}

	protected boolean isContentViewSet() {
		ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
		// True only when the content frame exists and already has a first child, meaning a layout
		// has been set.
		return (vg != null ? vg.getChildAt(0) : null) != null;
	}

	private boolean isLauncherMain() {
		final Intent intent = getIntent();
		final String action = intent.getAction();
		// Both the LAUNCHER category and the MAIN action are required, and a null action counts as
		// not launcher-main.
		return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && (action != null && action.equals(Intent.ACTION_MAIN));
	}

	final void updateActivityTitleWithVehicleInfo(Vehicle vehicle, boolean showSubtitle) {
		// Nothing changes when the vehicle is null or there is no action bar. When showSubtitle is
		// false, any earlier subtitle is left in place.
		if (vehicle != null) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
				VehicleDescription vd = new VehicleDescription.Builder(resources).setYear(vehicle.year).setModel(vehicle.model).setNickname(vehicle.nickname)
						.setFriendlyName(vehicle.friendlyName).setDescription(vehicle.description).setVin(vehicle.vin).build();
				actionBar.setTitle(vd.getTitle());
				if (showSubtitle) {
					actionBar.setSubtitle(vd.getSubtitle());
				}
			}
		}
	}

	// Finishes a launcher-started instance that is not the root of its task
	private boolean isLauncherMainAndNotTaskRootBug() {
		// A true result tells onCreate that finish() has already been called.
		boolean result = false;
		if (isLauncherMain()) {
			if (!isTaskRoot()) {
				finish();
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the current configuration before super runs, then fires it with the new one as an
		// OnConfigurationChangedEvent, which DefaultDelphiActivityHelper observes to store the
		// locale and restart.
		Configuration old = getResources().getConfiguration();
		super.onConfigurationChanged(newConfig);
		eventManager.fire(new OnConfigurationChangedEvent(old, newConfig));
	}
}
