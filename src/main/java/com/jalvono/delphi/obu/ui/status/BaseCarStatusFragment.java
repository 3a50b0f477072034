/*
 * Shows a vehicle's status dashboard as a Velocity-templated page in a web view, filled from local
 * content-provider data and backend requests. After the page finishes loading, ten cursor loaders
 * query per-vehicle tables. onLoadFinished turns each cursor into formatted model objects,
 * serializes them with Gson and pushes them to named page functions. Page scripts call back
 * through the inner JS interface to open detail screens, set the odometer, report map image size
 * or launch the driver score app. Snapshot, SSO token and DTC catalog requests are tracked by
 * their ids, which survive recreation through the saved state; success and failure both funnel
 * into requestFinished.
 */
package com.jalvono.delphi.obu.ui.status;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.status.RecentTripMapper;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.LocaleHelper;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.settings.ObuVehicleInfo;
import com.jalvono.delphi.obu.domain.model.status.Address;
import com.jalvono.delphi.obu.domain.model.status.DataMask;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatusFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocationFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleStaticMap;
import com.jalvono.delphi.obu.domain.model.status.WifiStatusFormatted;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertFormatted;
import com.jalvono.delphi.obu.ui.ecodrive.EcoDriveActivity;
import com.jalvono.delphi.obu.ui.status.health.VehicleHealthActivity;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapDimensions;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapUpdater;
import com.jalvono.delphi.obu.ui.pincode.PincodeManager;
import com.jalvono.delphi.obu.ui.settings.SettingsActivity;
import com.jalvono.delphi.obu.ui.trip.RecentTripActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.IntentUtil;
import com.jalvono.delphi.obu.util.LocaleUtil;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class BaseCarStatusFragment extends AbstractVelocityWebviewFragment<BaseCarStatusFragment> implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader ids; onCreateLoader and onLoadFinished switch on these values, so each must stay
	 * unique.
	 */
	private static final int VEHICLESTATUS_LOADER_ID = 1;
	private static final int VEHICLELOCATION_LOADER_ID = 2;
	private static final int ALERTS_LOADER_ID = 3;
	private static final int TRIPS_LOADER_ID = 4;
	private static final int DTC_LOADER_ID = 5;
	private static final int SNAPSHOTSTATUS_LOADER_ID = 6;
	private static final int OBUVEHICLE_LOADER_ID = 7;
	private static final int STAICMAPIMAGE_LOADER_ID = 8;
	private static final int ADDRESS_LOADER_ID = 9;
	private static final int ECODRIVE_LOADER_ID = 10;

	/**
	 * Bundle keys under which the three tracked request ids and the SSO token are saved and
	 * restored.
	 */
	private static final String KEY_START_SNAPSHOT_REQUEST_ID = "start_snapshot_request_id";
	private static final String KEY_IVOX_SSO_TOKEN_REQUEST_ID = "ivox_sso_token_request_id";
	private static final String KEY_SSOTOKEN = "ssotoken";
	private static final String KEY_DOWNLOAD_DTC_CATALOG_REQUEST_ID = "download_dtc_catalog_request_id";

	@Inject
	private ConnectivityStatus connectivityStatus;
	@Inject
	private SessionManager sessionManager;
	@Inject
	private PincodeManager pincodeManager;
	@Inject
	private UserConfigurationManager userConfigurationManager;
	@Inject
	private DelphiConfigurationManager delphiConfigurationManager;
	@Inject
	private AppConfigurationManager appConfigurationManager;
	@Inject
	private IvoxDriverScoreManager ivoxDriverScoreManager;
	@Inject
	private LocaleHelper localeHelper;

	@Inject
	private AddressUpdater addressUpdater;

	@Inject
	private StaticMapUpdater staticMapUpdater;

	@Inject
	SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher;

	/**
	 * Request ids compared against incoming ids in requestFinished; with no saved state they stay
	 * at 0, after restore they default to -1.
	 */
	private int snapshotRequestId;
	private int ivoxSSOTokenRequestId;
	private String ivoxSSOToken;
	private String userId;
	private String obuId;
	private String vehicleId;
	private int dtcCatalogRequestId;
	private String timeFormat;
	private Menu actionBarMenu;
	/**
	 * Values handed to the Velocity template; built in initializeHtmlData and returned by
	 * getVelocityObjectMap.
	 */
	private Map<String, Object> velocityObjectMap;

	@Override
	public String getLogTag() {
		return BaseCarStatusFragment.class.getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setHasOptionsMenu(true);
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
			obuId = bundle.getString("obuId");
		}

		// Both updaters are keyed to this vehicle before any loader result gives them locations.
		staticMapUpdater.setVehicleId(vehicleId);
		addressUpdater.setVehicleId(vehicleId);

		if (savedInstanceState != null) {
			snapshotRequestId = savedInstanceState.getInt(KEY_START_SNAPSHOT_REQUEST_ID, -1);
			ivoxSSOTokenRequestId = savedInstanceState.getInt(KEY_IVOX_SSO_TOKEN_REQUEST_ID, -1);
			dtcCatalogRequestId = savedInstanceState.getInt(KEY_DOWNLOAD_DTC_CATALOG_REQUEST_ID, -1);
			ivoxSSOToken = savedInstanceState.getString(KEY_SSOTOKEN);
		}
		timeFormat = userConfigurationManager.getTimeFormat();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initializeHtmlData();
		reloadWebViewContent();
	}

	/**
	 * True only for a non-empty provider name equal to "Google" in any letter case, e.g. "google";
	 * a null or empty setting gives false.
	 */
	private boolean usingGoogleMapsProvider() {
		return !TextUtils.isEmpty(userConfigurationManager.getMapProvider())
				&& userConfigurationManager.getMapProvider().equalsIgnoreCase("Google");
	}

	/**
	 * Language and country come from the same stored app locale, e.g. a locale with language "de"
	 * and country "AT" gives languageCode "de" and countryCode "AT".
	 */
	private void initializeHtmlData() {
		super.setWebViewTransparentBackground(false);
		velocityObjectMap = new HashMap<String, Object>();
		velocityObjectMap.put("languageCode",
				LocaleUtil.getLocale(appConfigurationManager.retrieveAppLocale()).getLanguage());
		velocityObjectMap.put("countryCode",
				LocaleUtil.getLocale(appConfigurationManager.retrieveAppLocale()).getCountry());
		generateVelocityTemplate();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (pincodeManager.pincodeLockForcedLogout()) {
			showPasscodeLockAlert();
		}

		serviceHelper.addOnRequestFinishedListener(getRequestManager());

		// When none of the three tracked requests is still running, the progress dialog is shown
		// with false, the same call the finish paths make to close it, covering a request that
		// ended while the fragment was paused.
		if (!(serviceHelper.isRequestInProgress(snapshotRequestId)
				|| serviceHelper.isRequestInProgress(ivoxSSOTokenRequestId) || serviceHelper
					.isRequestInProgress(dtcCatalogRequestId))) {
			showNonCancellableProgressDialog(false, null, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		serviceHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.actionBarMenu = menu;
		inflater.inflate(R.menu.obu__basecarstatus_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			// Loaders are restarted first so the snapshot status loader reflects the new request.
			case R.id.obu__basecar_menuitem_take_snapshot:
				restartLoaders();
				startSnapshotRequest();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt(KEY_START_SNAPSHOT_REQUEST_ID, snapshotRequestId);
		bundle.putInt(KEY_IVOX_SSO_TOKEN_REQUEST_ID, ivoxSSOTokenRequestId);
		bundle.putInt(KEY_DOWNLOAD_DTC_CATALOG_REQUEST_ID, dtcCatalogRequestId);
		bundle.putString(KEY_SSOTOKEN, ivoxSSOToken);
	}

	@Override
	public void onRequestSuccessful(int requestId, int statusCode, Bundle resultData) {
		requestFinished(requestId, statusCode, resultData);
	}

	@Override
	public void onRequestFailed(int requestId, int statusCode, Bundle resultData) {
		requestFinished(requestId, statusCode, resultData);
	}

	private void requestFinished(int requestId, int statusCode, Bundle resultData) {
		// Only status 200 continues to the app launch; any other code, failures included, shows
		// the authentication error dialog.
		if (requestId == ivoxSSOTokenRequestId) {
			showSSOTokenProgressDialog(false);
			if (statusCode == 200) {
				launchDriverScoreAppAfterRequestFinished();
			} else {
				String title = getString(R.string.obu__dialog_dashboard_ivox_driverScoreTitle);
				String msg = getString(R.string.obu__dialog_dashboard_ivoxAuthenticateError);
				showDialog(this.createMessageDialog(title, msg), "ERROR_DIALOG");
			}
		} else if (requestId == dtcCatalogRequestId) {
			showDownloadDtcCatalogProgressDialog(false);
			String msg = RequestHelperUtil.getStatusMsg(resultData);
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.obu__dialog_dashboard_health_failedToDownloadDTCCatalog);
			}
			String title = getString(R.string.obu__common_error);
			showDialog(createMessageDialog(title, msg), "ERROR_DIALOG");
		} else if (requestId == snapshotRequestId) {
			setSnapshotInProgress(false);
		}
	}

	@Override
	public void webViewOnPageFinished() {
		super.webViewOnPageFinished();
		restartLoaders();
	}

	/**
	 * Create request to begin snapshot process, or show a toast when offline.
	 */
	public void startSnapshotRequest() {
		// When offline, no request is made and snapshotRequestId keeps its previous value.
		if (connectivityStatus.isOnline()) {
			snapshotRequestId = serviceHelper.startVehicleSnapshotRequest(vehicleId, userId, obuId);
		} else {
			showNoConnectivityToast();
		}
	}

	/**
	 * The OBU loader filters on obuId, so it runs only when an obuId was supplied; the other nine
	 * filter on vehicleId and always run. restartLoader discards any earlier result for the same
	 * id.
	 */
	private void restartLoaders() {
		if (!TextUtils.isEmpty(obuId)) {
			getLoaderManager().restartLoader(OBUVEHICLE_LOADER_ID, null, this);
		}
		getLoaderManager().restartLoader(VEHICLELOCATION_LOADER_ID, null, this);
		getLoaderManager().restartLoader(STAICMAPIMAGE_LOADER_ID, null, this);
		getLoaderManager().restartLoader(ADDRESS_LOADER_ID, null, this);
		getLoaderManager().restartLoader(VEHICLESTATUS_LOADER_ID, null, this);
		getLoaderManager().restartLoader(ALERTS_LOADER_ID, null, this);
		getLoaderManager().restartLoader(TRIPS_LOADER_ID, null, this);
		getLoaderManager().restartLoader(DTC_LOADER_ID, null, this);
		getLoaderManager().restartLoader(SNAPSHOTSTATUS_LOADER_ID, null, this);
		getLoaderManager().restartLoader(ECODRIVE_LOADER_ID, null, this);
	}

	/**
	 * A progress layout replaces the menu icon while a snapshot runs, and clearing the action view
	 * restores the icon; both calls are skipped if the menu or item is not yet available.
	 */
	public void setSnapshotInProgress(boolean inProgress) {
		if (actionBarMenu != null) {
			MenuItem snapshotMenuItem = actionBarMenu.findItem(R.id.obu__basecar_menuitem_take_snapshot);
			if (snapshotMenuItem != null) {
				if (inProgress) {
					MenuItemCompat.setActionView(snapshotMenuItem, R.layout.obu__action_bar_progress);
				} else {
					MenuItemCompat.setActionView(snapshotMenuItem, null);
				}
			}
		}
	}

	@Override
	protected String getTemplateFilename() {
		return "status_template.vtl";
	}

	@Override
	protected String getStylesheetFilename() {
		return "dashboard_android.css";
	}

	@Override
	protected Map<String, Object> getVelocityObjectMap() {
		return velocityObjectMap;
	}

	@Override
	public BaseJSInterface<BaseCarStatusFragment> getJSInterface() {
		return new BaseCarStatusJSInterface(this);
	}

	public class BaseCarStatusJSInterface extends BaseJSInterface<BaseCarStatusFragment> {

		public BaseCarStatusJSInterface(BaseCarStatusFragment contextObject) {
			super(contextObject);
		}

		@JavascriptInterface
		public void alerts() {
			BaseCarStatusFragment.this.startActivity(new Intent(BaseCarStatusFragment.this.getActivity(),
					VehicleAlertActivity.class));
		}

		@JavascriptInterface
		public void location() {
			BaseCarStatusFragment.this.startActivity(new Intent(BaseCarStatusFragment.this.getActivity(),
					LocationActivity.class));
		}

		@JavascriptInterface
		public void recentTrips() {
			BaseCarStatusFragment.this.startActivity(new Intent(BaseCarStatusFragment.this.getActivity(),
					RecentTripActivity.class));
		}

		@JavascriptInterface
		public void health() {
			BaseCarStatusFragment.this.startActivity(new Intent(BaseCarStatusFragment.this.getActivity(),
					VehicleHealthActivity.class));
		}

		@JavascriptInterface
		public void launchDriverScore() {
			BaseCarStatusFragment.this.launchDriverScoreApp();
		}

		@JavascriptInterface
		public void launchEcoDrive() {
			BaseCarStatusFragment.this.startActivity(new Intent(BaseCarStatusFragment.this.getActivity(),
					EcoDriveActivity.class));
		}

		@JavascriptInterface
		public void setOdometerValue(String jsonData) {
			OdometerSettingActivity.startActivity(BaseCarStatusFragment.this.getActivity(),
					BaseCarStatusFragment.this.getVehicleId(), extractOdometerMilesFromJson(jsonData));
		}

		/**
		 * Returns 0 when the JSON cannot be parsed or lacks an integer odometerMiles, so the
		 * settings screen then opens with 0.
		 */
		private int extractOdometerMilesFromJson(String json) {
			int odometerMiles = 0;
			try {
				JSONObject jObj = new JSONObject(json);
				odometerMiles = jObj.getInt("odometerMiles");
			} catch (JSONException e) {
				Ln.e("failed to extract value from json");
				Ln.d(e);
			}
			return odometerMiles;
		}

		@JavascriptInterface
		public void setMapImageDimensions(String jsonDimensionData) {
			StaticMapDimensions dimensions = new Gson().fromJson(jsonDimensionData, StaticMapDimensions.class);
			staticMapUpdater.setImageDimensions(dimensions.width, dimensions.height);
			userConfigurationManager.setStaticMapDimensions(dimensions.width, dimensions.height);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
			case VEHICLESTATUS_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(),
						DelphiObuContent.VehicleStatusContent.CONTENT_URI,
						DelphiObuContent.VehicleStatusContent.CONTENT_PROJECTION, "vehicleId = ?",
						new String[] { vehicleId }, null);
				break;
			case VEHICLELOCATION_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(),
						DelphiObuContent.VehicleLocationContent.CONTENT_URI,
						DelphiObuContent.VehicleLocationContent.CONTENT_PROJECTION, "vehicleId = ?",
						new String[] { vehicleId }, null);
				break;
			case SNAPSHOTSTATUS_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(),
						DelphiObuContent.SnapshotRequestContent.CONTENT_URI,
						DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION, "vehicleId = ?",
						new String[] { vehicleId }, null);
				break;
			case ALERTS_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(), DelphiObuContent.setLimit(
						DelphiObuContent.AlertContent.CONTENT_URI, 5),
						DelphiObuContent.AlertContent.CONTENT_PROJECTION, "vehicleId = ?",
						new String[] { vehicleId }, null);
				break;
			case TRIPS_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(), DelphiObuContent.setLimit(
						DelphiObuContent.RecentTripContent.CONTENT_URI, 3),
						DelphiObuContent.RecentTripContent.CONTENT_PROJECTION, "vehicleId = ?",
						new String[] { vehicleId }, null);
				break;
			case DTC_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(), DelphiObuContent.setLimit(
						DelphiObuContent.DTCContent.CONTENT_URI, 3),
						DelphiObuContent.DTCContent.PROJECTION, "vehicleId = ?",
						new String[] { vehicleId }, null);
				break;
			case OBUVEHICLE_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(),
						DelphiObuContent.ObuVehicleContent.CONTENT_URI,
						DelphiObuContent.ObuVehicleContent.CONTENT_PROJECTION, "obu.obuId = ?",
						new String[] { obuId }, null);
				break;
			case STAICMAPIMAGE_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(),
						DelphiObuContent.VehicleStaticMapContent.CONTENT_URI,
						DelphiObuContent.VehicleStaticMapContent.CONTENT_PROJECTION, "vehicleId = ?",
						new String[] { vehicleId }, null);
				break;
			case ADDRESS_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(),
						DelphiObuContent.VehicleAddressContent.CONTENT_URI,
						DelphiObuContent.VehicleAddressContent.CONTENT_PROJECTION, "vehicleId = ?",
						new String[] { vehicleId }, null);
				break;
			case ECODRIVE_LOADER_ID:
				loader = new CursorLoader(getActivity().getApplicationContext(),
						DelphiObuContent.EcoDriveContent.CONTENT_URI,
						DelphiObuContent.EcoDriveContent.CONTENT_PROJECTION, "vehicleId = ?",
						new String[] { vehicleId }, null);
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> liveLoader, Cursor c) {
		Context context = getActivity().getApplicationContext();
		Gson gson = null;
		Hashtable<String, DataMask> dataMaskHash = null;
		boolean isSnapshotInProgress = false;
		switch (liveLoader.getId()) {
			case VEHICLESTATUS_LOADER_ID:
				// The data mask table is read once here and used for both the battery and the fuel
				// flag.
				dataMaskHash = getDataMaskHash();
				VehicleEngineStatusFormatted vehicleEngineStatusFormatted = DelphiObuContent.VehicleStatusContent
						.getVehicleEngineStatus(context, c);
				vehicleEngineStatusFormatted.setBatteryDataMaskEnabled(getDataMask("BATTERYVOLTAGE", dataMaskHash));
				vehicleEngineStatusFormatted.setFuelDataMaskEnabled(getDataMask("FUELLEVEL", dataMaskHash));
				gson = new Gson();
				pushDataToWebView("setVehicleEngineStatus", gson.toJson(vehicleEngineStatusFormatted));
				// The driver score comes from the manager, not from this cursor, and is refreshed
				// whenever vehicle status reloads.
				if (delphiConfigurationManager.isViewDriverScoreSupported()) {
					pushDataToWebView("setDriverScore", ivoxDriverScoreManager.retrieveIvoxDriverScoreJson());
				}
				break;
			case VEHICLELOCATION_LOADER_ID:
				VehicleLocationFormatted vehicleLocationFormatted;
				// A cursor with at least one row gives a real location, which is fed to both
				// updaters; a marker is added only with the Google provider.
				if (c != null && c.moveToFirst()) {
					vehicleLocationFormatted = DelphiObuContent.VehicleLocationContent.getVehicleLocationFormatted(
							context, timeFormat, c);
					vehicleLocationFormatted.setLocationDataMaskEnabled(getDataMask("LOCATION"));
					LatLon vehicleLatLon = new LatLon(vehicleLocationFormatted.latitude.doubleValue(),
							vehicleLocationFormatted.longitude.doubleValue());
					staticMapUpdater.setVehicleLocation(vehicleLatLon);
					addressUpdater.setVehicleLocation(vehicleLatLon);
					if (usingGoogleMapsProvider()) {
						pushDataToWebView("addVehicleMarker", new Gson().toJson(vehicleLocationFormatted));
					}
				} else {
					// With no location row, (0, 0) is passed to both updaters as the empty
					// location, and any marker is removed.
					vehicleLocationFormatted = new VehicleLocationFormatted(context);
					staticMapUpdater.setVehicleLocation(new LatLon(0, 0));
					addressUpdater.setVehicleLocation(new LatLon(0, 0));
					pushDataToWebView("removeVehicleMarker", null);
				}
				gson = new Gson();
				// The refreshed timestamp is pushed in both branches, using an empty formatted
				// object when no row exists.
				pushDataToWebView("setRefreshedTimestamp", gson.toJson(vehicleLocationFormatted));
				break;
			case ADDRESS_LOADER_ID:
				Address vehicleAddress = DelphiObuContent.VehicleAddressContent.getVehicleAddress(c);
				// With no stored address, the updater gets (0, 0) and the app locale; the page
				// then receives the Gson JSON of null, the text "null".
				if (vehicleAddress != null) {
					addressUpdater.setAddressLocation(new LatLon(vehicleAddress.latitude, vehicleAddress.longitude));
					addressUpdater.setAddressLocale(vehicleAddress.addressLocale);
				} else {
					addressUpdater.setAddressLocation(new LatLon(0, 0));
					addressUpdater.setAddressLocale(appConfigurationManager.retrieveAppLocale());
				}
				pushDataToWebView("setVehicleAddress", new Gson().toJson(vehicleAddress));
				break;
			case ALERTS_LOADER_ID:
				List<VehicleAlertFormatted> alertFormattedList = DelphiObuContent.AlertContent.getVehicleAlerts(context,
						timeFormat, c, userConfigurationManager.getMeasurementSystemType());
				// Alerts, trips and DTCs all go to setAlertTripHealth; each list is padded to a
				// fixed length first.
				addEmptyAlertRecordsIfNecessary(alertFormattedList);
				gson = new Gson();
				pushDataToWebView("setAlertTripHealth", gson.toJson(alertFormattedList));
				break;
			case TRIPS_LOADER_ID:
				MeasurementSystemType systemType = userConfigurationManager.getMeasurementSystemType();
				List<RecentTripFormatted> tripFormattedList = new RecentTripMapper(timeFormat).getRecentTripsFromCursor(
						context, systemType, c);
				addEmptyTripRecordsIfNecessary(tripFormattedList);
				GsonBuilder gsonBuilder = new GsonBuilder();
				// Only fields marked with Gson's @Expose are serialized for trips.
				gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
				pushDataToWebView("setAlertTripHealth", gson.toJson(tripFormattedList));
				break;
			case DTC_LOADER_ID:
				List<VehicleHealthFormatted> dtcs = DelphiObuContent.DTCContent.getFormattedDTCS(context, timeFormat,
						c);
				addEmptyDtcRecordsIfNecessary(dtcs);
				gson = new Gson();
				pushDataToWebView("setAlertTripHealth", gson.toJson(dtcs));
				break;
			case STAICMAPIMAGE_LOADER_ID:
				StaticMapDimensions dimensions = userConfigurationManager.getStaticMapDimensions();
				// Stored dimensions of 0 by 0 mean no size has been saved yet, so the page is
				// asked to report it through setMapImageDimensions; otherwise the stored size goes
				// straight to the updater.
				if (dimensions.width == 0 && dimensions.height == 0) {
					pushDataToWebView("setMapImageDimensions", null);
				} else {
					staticMapUpdater.setImageDimensions(dimensions.width, dimensions.height);
				}
				VehicleStaticMap vehicleStaticMap = DelphiObuContent.VehicleStaticMapContent.getVehicleStaticMap(c);
				// A stored map gives its location and locale to the updater and reloads the image;
				// without one, the updater gets (0, 0) and the app locale and the image is left
				// unchanged.
				if (vehicleStaticMap != null) {
					staticMapUpdater.setMapLocation(new LatLon(vehicleStaticMap.latitude, vehicleStaticMap.longitude));
					staticMapUpdater.setMapLocale(vehicleStaticMap.mapLocale);
					refreshMapImage(vehicleStaticMap.mapUrl);
				} else {
					staticMapUpdater.setMapLocation(new LatLon(0, 0));
					staticMapUpdater.setMapLocale(appConfigurationManager.retrieveAppLocale());
				}
				break;
			case SNAPSHOTSTATUS_LOADER_ID:
				// While a snapshot is in progress the menu shows a spinner; only once it is no
				// longer in progress does the dispatcher handle the status row.
				isSnapshotInProgress = SnapshotStatusUtil.checkSnapshotRequestInProgress(serviceHelper, c);
				setSnapshotInProgress(isSnapshotInProgress);
				if (!isSnapshotInProgress) {
					snapshotStatusMsgDispatcher.dispatch(this, c, vehicleId);
				}
				break;
			case OBUVEHICLE_LOADER_ID:
				ObuVehicleInfo obuVehicle = DelphiObuContent.ObuVehicleContent.getObuVehicleInfo(c);
				// Only premium OBUs push details and hotspot state; the hotspot counts as enabled
				// when its mode equals "ENABLED" in any letter case.
				if (obuVehicle != null && obuVehicle.isPremiumVdd()) {
					pushDataToWebView("setPremiumObu", new Gson().toJson(obuVehicle));
					WifiStatusFormatted wifiStatus = new WifiStatusFormatted();
					wifiStatus.setWifiHotspotEnabled(obuVehicle.getHotspotMode().equalsIgnoreCase("ENABLED"));
					pushDataToWebView("setWifiHotspotStatus", new Gson().toJson(wifiStatus));
				}
				break;
			case ECODRIVE_LOADER_ID:
				// The page gets the visibility flag as the string "true" or "false"; eco drive
				// data is read and pushed only when the feature is supported.
				if (delphiConfigurationManager.isEcoDriveSupported()) {
					pushDataToWebView("setEcoDriveVisible", "true");
					EcoDrive ecoDrive = DelphiObuContent.EcoDriveContent.getEcoDrive(c);
					pushDataToWebView("setEcoDriveInfo", new Gson().toJson(ecoDrive));
				} else {
					pushDataToWebView("setEcoDriveVisible", "false");
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Pads to 3 entries to match the trips query limit; e.g. 1 loaded trip gets 2 blank records
	 * appended. Longer lists are left as they are.
	 */
	private void addEmptyTripRecordsIfNecessary(List<RecentTripFormatted> tripFormattedList) {
		while (tripFormattedList.size() < 3) {
			tripFormattedList.add(new RecentTripFormatted());
		}
	}

	/**
	 * Pads to 5 entries to match the alerts query limit; e.g. 5 loaded alerts get nothing added.
	 */
	private void addEmptyAlertRecordsIfNecessary(List<VehicleAlertFormatted> vehicleAlertFormattedList) {
		while (vehicleAlertFormattedList.size() < 5) {
			vehicleAlertFormattedList.add(new VehicleAlertFormatted());
		}
	}

	/**
	 * An empty list first gets a "no trouble codes" entry, then two blanks, 3 in total; 2 loaded
	 * codes get one blank.
	 */
	private void addEmptyDtcRecordsIfNecessary(List<VehicleHealthFormatted> vhfList) {
		if (vhfList.isEmpty()) {
			VehicleHealthFormatted vhf = new VehicleHealthFormatted();
			vhf.setDashboardFormattedString(getString(R.string.obu__page_dashboard_health_noTroubleCodes));
			vhfList.add(vhf);
		}

		while (vhfList.size() < 3) {
			vhfList.add(new VehicleHealthFormatted());
		}
	}

	private void refreshMapImage(String mapUrl) {
		// An empty or null URL leaves the current image in place. Otherwise the current time in
		// milliseconds is appended as "?t=" to the URL.
		if (!TextUtils.isEmpty(mapUrl)) {
			// timestamp query parameter makes the web view fetch the image again
			String dateStr = Long.toString(new Date().getTime());
			String mapUrlWithTimestamp = mapUrl + "?t=" + dateStr;
			pushDataToWebView("setMapUrl", new Gson().toJson(mapUrlWithTimestamp));
		}
	}

	private void showDownloadDtcCatalogProgressDialog(boolean isStart) {
		showNonCancellableProgressDialog(isStart, R.string.obu__common_pleaseWait,
				R.string.obu__dialog_dashboard_health_catalogRefresh);
	}

	/**
	 * Queries data masks for this vehicle on the calling thread; the cursor is closed in finally
	 * even if parsing throws.
	 */
	private Hashtable<String, DataMask> getDataMaskHash() {
		Cursor dataMasksCursor = null;
		Hashtable<String, DataMask> dataMaskHash = null;
		try {
			dataMasksCursor = getActivity().getContentResolver().query(
					DelphiObuContent.DataMaskContent.CONTENT_URI,
					DelphiObuContent.DataMaskContent.CONTENT_PROJECTION,
					"vehicleId = ?", new String[] { vehicleId }, null);

			dataMaskHash = DelphiObuContent.DataMaskContent.getDataMasks(dataMasksCursor);
		} finally {
			if (dataMasksCursor != null) {
				dataMasksCursor.close();
			}
		}
		return dataMaskHash;
	}

	/**
	 * This overload runs a fresh data mask query on every call.
	 */
	private boolean getDataMask(String dataMaskEnum) {
		return getDataMask(dataMaskEnum, getDataMaskHash());
	}

	/**
	 * A mask counts as enabled only when the table is non-null, has an entry under this key, and
	 * that entry is marked available; otherwise the result is false.
	 */
	public boolean getDataMask(String dataMaskEnum, Hashtable<String, DataMask> dataMaskHash) {
		boolean dataMaskEnabled = false;
		if (dataMaskHash != null) {
			DataMask dataMask = dataMaskHash.get(dataMaskEnum);
			if (dataMask != null) {
				dataMaskEnabled = dataMask.available;
			}
		}
		return dataMaskEnabled;
	}

	private void showPasscodeLockAlert() {
		// The forced-logout flag is cleared before the alert is built, so the alert appears once
		// per forced logout rather than on every resume.
		pincodeManager.setPincodeLockForcedLogout(false);
		DialogFragment alertDialog = AlertDialogFragment
				.builder(getActivity().getApplicationContext())
				.title(R.string.obu__dialog_pincode_lockout)
				.message(getString(R.string.obu__dialog_pincode_lockedoutmessage, 5))
				.negative(R.string.obu__common_no, null)
				.positive(R.string.obu__common_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing yes opens settings and asks it to use the navigation drawer.
						Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
						settingsIntent.putExtra("useNavigationDrawer", true);
						startActivity(settingsIntent);
					}
				}).build();
		showDialog(alertDialog, "ALERT_DIALOG");
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void launchDriverScoreApp() {
		// The intent is built only to test availability; the SSO request starts only when
		// launching is enabled in configuration and some installed app can handle the intent.
		Intent testIntent = ivoxDriverScoreManager.createIvoxDriverScoreIntent();
		if (delphiConfigurationManager.isLaunchIvoxSupported()
				&& IntentUtil.isAvailable(getActivity().getApplicationContext(), testIntent)) {
			startIvoxSSOTokenRequest();
		} else {
			showDriverScoreNotInstalledMessage();
		}
	}

	public void launchDriverScoreAppAfterRequestFinished() {
		// The token and its signature both come from the manager; if either is empty, the error
		// dialog is shown instead of a launch. This local token shadows the field of the same
		// name, so the field is not updated here.
		String ivoxSSOToken = ivoxDriverScoreManager.getIvoxSSOToken();
		String ivoxSSOSignedToken = ivoxDriverScoreManager.getIvoxSSORsaSignedTokenBase64(ivoxSSOToken);
		if (TextUtils.isEmpty(ivoxSSOToken) || TextUtils.isEmpty(ivoxSSOSignedToken)) {
			String title = getString(R.string.obu__dialog_dashboard_ivox_driverScoreTitle);
			String msg = getString(R.string.obu__dialog_dashboard_ivoxAuthenticateError);
			showDialog(this.createMessageDialog(title, msg), "ERROR_DIALOG");
		} else {
			Intent driverScoreIntent = ivoxDriverScoreManager.createIvoxDriverScoreIntent();
			driverScoreIntent.putExtra("delphiAppId", appConfigurationManager.getInstallationId());
			driverScoreIntent.putExtra("ssotoken", ivoxSSOToken);
			driverScoreIntent.putExtra("signature", ivoxSSOSignedToken);
			// The RSA keys are dropped once the signature is built and before the app is launched.
			ivoxDriverScoreManager.forgetRsaKeys();
			logOutboundIntent(driverScoreIntent);
			startActivity(driverScoreIntent);
		}
	}

	private void logOutboundIntent(Intent driverScoreIntent) {
		// The component line is written only when the intent names an explicit component.
		StringBuilder sb = new StringBuilder();
		sb.append("Intent:\n");
		ComponentName component = driverScoreIntent.getComponent();
		if (component != null) {
			sb.append(driverScoreIntent.getComponent().flattenToString()).append("\n");
		}
		sb.append(driverScoreIntent.getAction());
		sb.append("\nExtras:");
		Bundle intentBundle = driverScoreIntent.getExtras();

		// extra values carry the SSO token and signature, so only keys and types are logged
		for (String key : intentBundle.keySet()) {
			Object value = intentBundle.get(key);
			sb.append("\n").append(key).append(", ")
					.append(value.getClass().getName()).append("\n");
		}
		Ln.d(sb);
	}

	private void startIvoxSSOTokenRequest() {
		// userId must be a decimal integer, since Integer.parseInt throws on anything else. The
		// listener is registered here as well as in onResume, and the progress dialog shown here
		// is closed in requestFinished.
		ivoxSSOTokenRequestId = serviceHelper.startIvoxSSOTokenRequest(Integer.parseInt(userId),
				ivoxDriverScoreManager.getRsaPublicKeyBase64(), appConfigurationManager.getInstallationId());
		serviceHelper.addOnRequestFinishedListener(getRequestManager());
		showSSOTokenProgressDialog(true);
	}

	private void showDriverScoreNotInstalledMessage() {
		DialogFragment alertDialog = AlertDialogFragment
				.builder(getActivity().getApplicationContext())
				.title(R.string.obu__dialog_dashboard_ivoxUnavailableTitle)
				.message(R.string.obu__dialog_dashboard_ivoxNotInstalled).positive(R.string.obu__common_ok, null)
				.cancellable(true, null).build();
		showDialog(alertDialog, "appNotInstalledDialog");
	}

	private void showSSOTokenProgressDialog(boolean isStart) {
		showNonCancellableProgressDialog(isStart, getString(R.string.obu__dialog_dashboard_ivox_driverScoreTitle),
				getString(R.string.obu__dialog_dashboard_ivox_driverScoreProgress));
	}

	private DialogFragment createMessageDialog(String title, String message) {
		// Builds a cancellable dialog with a single OK button that does nothing beyond dismissing
		// it.
		return AlertDialogFragment.builder(getActivity().getApplicationContext()).title(title).message(message)
				.positive(R.string.obu__common_ok, null).cancellable(true, null).build();
	}
}
