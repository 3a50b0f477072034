/*
 * Shows a vehicle's diagnostic trouble codes and lets the user take a snapshot, scan the vehicle
 * for codes, or clear codes from the display or the vehicle. An injected presenter pushes
 * formatted code lists into addVehicleHealthItems while the fragment is resumed. A cursor loader
 * watches the snapshot request table to spin the snapshot menu item and refresh the timestamp.
 * User actions start requests through the request helper, whose integer ids are kept in fields,
 * saved across recreation, and matched in the success and failure callbacks to close the progress
 * dialog and report errors. Listeners and the presenter's view are attached in onResume and
 * removed in onPause.
 */
package com.jalvono.delphi.obu.ui.status.health;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.SnapshotTimestamp;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.status.SnapshotStatusMsgDispatcher;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class VehicleHealthFragment extends DelphiRoboFragment implements LoaderManager.LoaderCallbacks<Cursor>, VehicleHealthView {

	@Inject
	private VehicleHealthPresenter presenter;

	@Inject
	private DelphiRequestHelper requestHelper;

	/**
	 * Each holds the id the request helper returned for the last request of that kind; -1 means
	 * none was started.
	 */
	private int requestId_clearDisplayDtc = -1;
	private int requestId_clearVehicleDtc = -1;
	private int requestId_downloadDtcCatalog = -1;
	private int requestId_scanVehicleDtc = -1;
	private int requestId_snapshot = -1;

	private VehicleHealthAdapter adapter;
	private ListView listView;
	private String userId;
	private String vehicleId;
	private Menu actionBarMenu;

	@Inject
	private SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher;

	private TextView noCodesMessage;

	private String obuId;

	@Inject
	private UserConfigurationManager userConfigurationManager;
	private TextView snapshotDate;
	private TextView snapshotTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// userId and vehicleId are mandatory when arguments exist; a missing one throws at once.
		// With no bundle at all, both stay null.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			userId = bundle.getString("userId");
			if (userId == null) {
				throw new IllegalStateException("Please provide a valid userId");
			}

			vehicleId = bundle.getString("vehicleId");
			if (vehicleId == null) {
				throw new IllegalStateException("Please provide a valid vehicleId");
			}

			// May be null, which marks no board unit: scanning is refused and the clear dialog
			// omits the vehicle option.
			obuId = bundle.getString("obuId");
		}
		// Restoring the ids lets onResume reshow the progress dialog and lets the callbacks still
		// recognise requests started before recreation.
		if (savedInstanceState != null) {
			requestId_clearDisplayDtc = savedInstanceState
					.getInt("REQUEST_ID_CLEAR_DISPLAY_DTC", -1);
			requestId_clearVehicleDtc = savedInstanceState
					.getInt("REQUEST_ID_CLEAR_VEHICLE_DTC", -1);
			requestId_scanVehicleDtc = savedInstanceState.getInt("REQUEST_ID_SCAN_DTC", -1);
			requestId_downloadDtcCatalog = savedInstanceState.getInt("REQUEST_ID_DOWNLOAD_DTC_CATALOG",
					-1);
			requestId_snapshot = savedInstanceState.getInt("REQUEST_ID_SNAPSHOT", -1);
		}
		// Loader 2 is the snapshot request query built in onCreateLoader; restarting discards any
		// earlier cursor for it.
		this.getLoaderManager().restartLoader(2, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_vehicle_health, container, false);
		listView = (ListView) v.findViewById(R.id.lv_health_codes);
		View header = inflater.inflate(R.layout.list_header_item_vehicle_health, listView, false);
		// The header row is passed as not selectable, so taps on it do nothing.
		listView.addHeaderView(header, null, false);
		adapter = new VehicleHealthAdapter(this.getActivity(), R.layout.item_vehicle_health, new ArrayList<VehicleHealthFormatted>());
		listView.setAdapter(adapter);
		snapshotDate = (TextView) v.findViewById(R.id.date);
		snapshotTime = (TextView) v.findViewById(R.id.time);

		noCodesMessage = (TextView) v.findViewById(R.id.message);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreate, so the presenter reads the same vehicleId this fragment validated.
		presenter.init(getArguments());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Attached before anything else so code updates reach this view while it is visible;
		// detach in onPause stops them.
		presenter.attach(this);

		retrieveAndSetSnapshotTimestamp();

		// register for request callbacks
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		// Reopens the progress dialog after recreation if any tracked DTC request is still
		// running; the snapshot request is excluded because the loader shows its progress on the
		// menu item.
		showNonCancellableProgressDialog(requestHelper.isRequestInProgress(requestId_clearDisplayDtc)
				|| requestHelper.isRequestInProgress(requestId_clearVehicleDtc)
				|| requestHelper.isRequestInProgress(requestId_scanVehicleDtc)
				|| requestHelper.isRequestInProgress(requestId_downloadDtcCatalog), R.string.dialog_requesting,
				R.string.dialog_msg_clear_dtc_sending);
	}

	/**
	 * Reads the stored snapshot date and time for this vehicle in the user's time format and
	 * writes them into the two header views.
	 */
	private void retrieveAndSetSnapshotTimestamp() {
		String timeFormat = userConfigurationManager.getTimeFormat();
		SnapshotTimestamp snapshotTimestamp = new SnapshotTimestamp(getActivity(), timeFormat, vehicleId);
		setSnapshotTimestamp(snapshotTimestamp.getSnapshotDate(), snapshotTimestamp.getSnapshotTime());

	}

	private void setSnapshotTimestamp(String date, String time) {
		snapshotDate.setText(date);
		snapshotTime.setText(time);
	}

	@Override
	public void onPause() {
		super.onPause();

		presenter.detach();
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		presenter.destroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.vehicle_health, menu);
		// Kept so loader results can later swap the snapshot item's action view.
		actionBarMenu = menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		boolean handled = true;
		switch (itemId) {
		case R.id.action_vehicle_health_snapshot:
			// Starts at once with no confirmation; the returned id blocks scan and clear while
			// that snapshot is in progress.
			requestId_snapshot = requestHelper.startVehicleSnapshotRequest(vehicleId, userId, obuId);
			break;

		case R.id.action_vehicle_health_scan_dtc:
			if (requestHelper.isRequestInProgress(requestId_snapshot)) {
				showToast(R.string.snapshot_in_progress, Toast.LENGTH_LONG);
				break;
			} else if (obuId == null) {
				final String noObuError = AppNameUtil.replaceTenantServiceTitleToken(getActivity(),
						R.string.scan_vehicle_dtc_warning_no_obu);
				showToast(noObuError, Toast.LENGTH_LONG);
				break;
			}
			showScanVehicleDTCsWarningDialog();
			break;

		case R.id.action_vehicle_health_clear_dtc:
			if (requestHelper.isRequestInProgress(requestId_snapshot)) {
				showToast(R.string.snapshot_in_request, Toast.LENGTH_LONG);
				break;
			}

			// Passes true only when an obuId is known, which makes the chooser offer clearing on
			// the vehicle.
			showClearDTCsChooserDialog(obuId == null ? false : true);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Scanning starts only from this dialog's OK button; Cancel leaves requestId_scanVehicleDtc
	 * unchanged.
	 */
	private void showScanVehicleDTCsWarningDialog() {
		AlertDialogFragment dialog = AlertDialogFragment.builder(this.getActivity()).title(R.string.safety_warning)
				.message(R.string.scan_vehicle_dtc_warning).positive(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						scanVehicleDTCs();
					}
				}).negative(R.string.cancel, null).build();
		showDialog(dialog, "scanVehicleDTCsWarningDialog");
	}

	/**
	 * The chooser's callbacks lead either to a second confirmation before clearing the vehicle or
	 * straight to clearing the display.
	 */
	private void showClearDTCsChooserDialog(boolean isObuConnected) {
		VehicleHealthClearDTCsChooserDialog.OnClearDTCsListener listener = new VehicleHealthClearDTCsChooserDialog.OnClearDTCsListener() {
			@Override
			public void onClearVehicleDTCs() {
				showClearVehicleDTCsWarningDialog();
			}

			@Override
			public void onClearLocalDTCs() {
				clearDisplayDTCs();
			}
		};

		DialogFragment dialog = VehicleHealthClearDTCsChooserDialog.newInstance(this.getActivity(), listener, isObuConnected);
		showDialog(dialog, "clearDTChooserDialog");
	}

	private void showClearVehicleDTCsWarningDialog() {
		AlertDialogFragment dialog = AlertDialogFragment.builder(this.getActivity()).title(R.string.clear_dt_code)
				.message(R.string.clear_vehicle_dt_code_msg).positive(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						clearVehicleDTCs();
					}
				}).negative(R.string.cancel, null).build();
		showDialog(dialog, "ClearVehicleDTCsWarningDialog");
	}

	private void clearDisplayDTCs() {
		// Both ids are parsed as numbers here; a value that is not numeric throws
		// NumberFormatException before any request starts.
		requestId_clearDisplayDtc = requestHelper.clearAllDTCs(Long.valueOf(userId), Long.valueOf(vehicleId),
				"deleteDTCDisplay");
		showNonCancellableProgressDialog(true, R.string.dialog_requesting, R.string.dialog_msg_clear_dtc);
	}

	private void clearVehicleDTCs() {
		requestId_clearVehicleDtc = requestHelper.clearAllDTCs(Long.valueOf(userId), Long.valueOf(vehicleId),
				"deleteDTCVehicle");
		showNonCancellableProgressDialog(true, R.string.dialog_requesting, R.string.dialog_msg_clear_vehicle_dtc);
	}

	private void scanVehicleDTCs() {
		requestId_scanVehicleDtc = requestHelper.scanVehicleDTCs(userId, vehicleId, null);
		showNonCancellableProgressDialog(true, R.string.dialog_requesting, R.string.dialog_msg_scan_dtc_sending);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("REQUEST_ID_CLEAR_DISPLAY_DTC", requestId_clearDisplayDtc);
		outState.putInt("REQUEST_ID_CLEAR_VEHICLE_DTC", requestId_clearVehicleDtc);
		outState.putInt("REQUEST_ID_SCAN_DTC", requestId_scanVehicleDtc);
		outState.putInt("REQUEST_ID_DOWNLOAD_DTC_CATALOG", requestId_downloadDtcCatalog);
		outState.putInt("REQUEST_ID_SNAPSHOT", requestId_snapshot);
	}

	@Override
	public void addVehicleHealthItems(List<VehicleHealthFormatted> items) {
		adapter.clear();
		for (VehicleHealthFormatted item : items) {
			adapter.add(item);
		}
		if (adapter.isEmpty()) {
			showNoCodesMessage();
		} else {
			showListView();
		}
		adapter.notifyDataSetChanged();
	}

	private void showListView() {
		listView.setVisibility(View.VISIBLE);
		noCodesMessage.setVisibility(View.GONE);
	}

	private void showNoCodesMessage() {
		listView.setVisibility(View.GONE);
		noCodesMessage.setVisibility(View.VISIBLE);
	}

	@Override
	public String getTimeFormat() {
		return userConfigurationManager.getTimeFormat();
	}

	/**
	 * Returns null with no attached activity; any id other than 2 gets a loader with no query set.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Context ctx = getActivity();
		if (ctx == null) {
			return null;
		}
		CursorLoader loader = new CursorLoader(ctx);
		switch (id) {
		case 2:
			loader.setUri(DelphiObuContent.SnapshotRequestContent.CONTENT_URI);
			loader.setProjection(DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION);
			// Limits rows to this fragment's vehicle, so another vehicle's snapshot does not
			// toggle the spinner.
			loader.setSelection("vehicleId = ?");
			loader.setSelectionArgs(new String[] { vehicleId });
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case 2:
			// While a snapshot is pending, only the spinner updates. Once it ends, the status
			// message is dispatched and the header timestamp reloads to show the new snapshot
			// time.
			boolean requestInProgress = SnapshotStatusUtil.checkSnapshotRequestInProgress(requestHelper, data);
			setSnapShotInProgress(requestInProgress);
			if (!requestInProgress) {
				snapshotStatusMsgDispatcher.dispatch(VehicleHealthFragment.this, data, vehicleId);
				retrieveAndSetSnapshotTimestamp();
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Does nothing before the options menu exists, so the first load result may be dropped if it
	 * arrives before onCreateOptionsMenu.
	 */
	private void setSnapShotInProgress(boolean inProgress) {
		if (actionBarMenu != null) {
			final MenuItem menuItem = actionBarMenu.findItem(R.id.action_vehicle_health_snapshot);
			if (menuItem != null) {
				if (inProgress) {
					MenuItemCompat.setActionView(menuItem, R.layout.action_item_progressbar);
				} else {
					MenuItemCompat.setActionView(menuItem, null);
				}
			}
		}
	}

	@Override
	public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
		if (requestId == requestId_clearDisplayDtc || requestId == requestId_clearVehicleDtc
				|| requestId == requestId_scanVehicleDtc || requestId == requestId_downloadDtcCatalog) {
			showNonCancellableProgressDialog(false, 0, 0);
		}
	}

	@Override
	public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
		if (requestId == requestId_clearDisplayDtc || requestId == requestId_clearVehicleDtc
				|| requestId == requestId_scanVehicleDtc || requestId == requestId_downloadDtcCatalog) {
			showNonCancellableProgressDialog(false, 0, 0);
			// A result code of -2 only closes the progress dialog and shows no error.
			if (resultCode == -2) {
				return;
			}

			String statusMsg = RequestHelperUtil.getStatusMsg(payload);

			// A server status message wins; otherwise the matching id picks a default error text
			// for that kind of request.
			if (TextUtils.isEmpty(statusMsg)) {
				if (requestId == requestId_clearDisplayDtc) {
					statusMsg = getString(R.string.msg_clear_display_dtc_error);
				} else if (requestId == requestId_clearVehicleDtc) {
					statusMsg = getString(R.string.msg_clear_vehicle_dtc_error);
				} else if (requestId == requestId_scanVehicleDtc) {
					statusMsg = getString(R.string.msg_scan_dt_code_error);
				} else if (requestId == requestId_downloadDtcCatalog) {
					statusMsg = getString(R.string.msg_download_dt_code_catalog_error);
				}
			}

			if (!TextUtils.isEmpty(statusMsg)) {
				AlertDialogFragment dialog = AlertDialogFragment.builder(this.getActivity())
						.title(getString(R.string.dialog_error)).message(statusMsg).positive(R.string.ok, null).build();
				showDialog(dialog, "ERROR_DIALOG");
			}
		}

	}
}
