/*
 * Turns each call into an Intent to DelphiRequestService and returns an int request id straight
 * away. The work's outcome arrives later through one shared ResultReceiver. send numbers the
 * request, marks it as in progress and starts the service. The receiver moves each result onto the
 * main looper, drops its id from the in-progress set and passes the id, result code and result
 * Bundle to every registered listener. Arguments are built by the helpers ids, obuIds, userBundle
 * and with, under keys starting with EXTRA. Callers can match a result to their call only by the
 * id they got back.
 */
package com.jalvono.delphi.obu.domain.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.domain.model.status.RecentTripGeoPointsParcelable;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.AuthorizationDeviceRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns each call into an Intent to DelphiRequestService carrying the worker type of the call, a
 * new request id, a result receiver and the call's arguments as extras. Results come back on the
 * main thread, where the request stops being in progress and every listener hears of it.
 * Parcelable models go in as Parcelables, other models as their Gson JSON.
 */
@Singleton
public class DelphiRequestHelperImpl implements DelphiRequestHelper {

	/**
	 * Prefix joined to each argument name: EXTRA + "userId" gives
	 * com.jalvono.delphi.obu.extra.userId. The four credential keys in login are the only ones put
	 * without it.
	 */
	private static final String EXTRA = "com.jalvono.delphi.obu.extra.";

	private final Context context;
	/**
	 * A single Gson turns every non-Parcelable model passed through with into a JSON string.
	 */
	private final Gson gson = new Gson();
	/**
	 * Starts at 0, so the first id is 1. incrementAndGet keeps ids distinct across calling
	 * threads. After Integer.MAX_VALUE requests, the counter wraps to negative values.
	 */
	private final AtomicInteger lastRequestId = new AtomicInteger();
	/**
	 * Holds the ids sent but not yet answered. It is a plain HashSet, so every access synchronizes
	 * on the set itself: send adds from the caller's thread and the receiver removes on the main
	 * thread.
	 */
	private final Set<Integer> requestsInProgress = new HashSet<Integer>();
	/**
	 * Copy-on-write lets a listener add or remove listeners while being notified. The loop then
	 * walks a snapshot and throws no ConcurrentModificationException.
	 */
	private final List<OnRequestFinishedListener> listeners = new CopyOnWriteArrayList<OnRequestFinishedListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * With a null Handler, onReceiveResult runs on whatever thread delivers the result, which is a
	 * binder thread when the result crosses processes. The post below moves the bookkeeping and
	 * the listener calls to the main thread. All requests share this one receiver.
	 */
	private final ResultReceiver receiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(final int resultCode, final Bundle resultData) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The id is read from the result's own bundle under this literal key. A result
					// without it gives -1, which removes nothing from the set and still reaches
					// the listeners as -1.
					int requestId = resultData.getInt("com.jalvono.android.extras.requestId", -1);
					synchronized (requestsInProgress) {
						requestsInProgress.remove(requestId);
					}
					// Every listener hears every result, so each must ignore ids it did not get
					// back from its own calls.
					for (OnRequestFinishedListener listener : listeners) {
						listener.onRequestFinished(requestId, resultCode, resultData);
					}
				}
			});
		}
	};

	@Inject
	public DelphiRequestHelperImpl(Context context) {
		// Keeps the application context, which lives as long as this singleton, rather than the
		// caller's context.
		this.context = context.getApplicationContext();
	}

	@Override
	public boolean isRequestInProgress(int requestId) {
		// True from send until the result has been handled on the main thread. False for ids never
		// sent or already answered.
		synchronized (requestsInProgress) {
			return requestsInProgress.contains(requestId);
		}
	}

	@Override
	public void addOnRequestFinishedListener(OnRequestFinishedListener listener) {
		// Adding a listener that is already registered leaves one entry, so it still hears each
		// result once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeOnRequestFinishedListener(OnRequestFinishedListener listener) {
		listeners.remove(listener);
	}

	private int send(int workerType, Bundle extras) {
		// The id is handed to the service in the Intent and returned to the caller, which ties the
		// later result to this call.
		int requestId = lastRequestId.incrementAndGet();
		Intent intent = new Intent(context, DelphiRequestService.class);
		intent.putExtras(extras);
		intent.putExtra(RequestService.EXTRA_WORKER_TYPE, workerType);
		intent.putExtra(RequestService.EXTRA_REQUEST_ID, requestId);
		intent.putExtra(RequestService.EXTRA_RESULT_RECEIVER, receiver);
		// The id is marked before startService. Otherwise a fast result could remove it before it
		// was added, leaving it reported as in progress for good.
		synchronized (requestsInProgress) {
			requestsInProgress.add(requestId);
		}
		// startService only queues the Intent and returns. The caller waits for a listener
		// callback or checks isRequestInProgress.
		context.startService(intent);
		return requestId;
	}

	/**
	 * Takes the user first. Many callers below take vehicleId first and swap the two when calling
	 * this. These keys are the same as in the long overload but hold Strings, so the overload
	 * chosen decides the value type under userId and vehicleId.
	 */
	private Bundle ids(String userId, String vehicleId) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "userId", userId);
		extras.putString(EXTRA + "vehicleId", vehicleId);
		return extras;
	}

	private Bundle ids(long userId, long vehicleId) {
		Bundle extras = new Bundle();
		extras.putLong(EXTRA + "userId", userId);
		extras.putLong(EXTRA + "vehicleId", vehicleId);
		return extras;
	}

	/**
	 * A Parcelable model goes in as a Parcelable, and any other non-null model as Gson JSON under
	 * the same key. A null model adds no key at all. It returns the same bundle so calls can
	 * chain; for example, with(b, "near", latLon) puts the LatLon under EXTRA + "near".
	 */
	private Bundle with(Bundle extras, String name, Object model) {
		if (model instanceof Parcelable) {
			extras.putParcelable(EXTRA + name, (Parcelable) model);
		} else if (model != null) {
			extras.putString(EXTRA + name, gson.toJson(model));
		}
		return extras;
	}

	@Override
	public int authorizeDevice(ExtendedPairedDevice device) {
		return send(8, with(new Bundle(), "pairedDevice", device));
	}

	@Override
	public int clearAllDTCs(long userId, long vehicleId, String deleteMode) {
		Bundle extras = ids(userId, vehicleId);
		extras.putString(EXTRA + "deleteMode", deleteMode);
		return send(18, extras);
	}

	@Override
	public int clearSelectedAlertsById(String userId, String vehicleId, ArrayList<String> alertIdsToClear) {
		Bundle extras = ids(userId, vehicleId);
		extras.putStringArrayList(EXTRA + "alertIds", alertIdsToClear);
		return send(25, extras);
	}

	@Override
	public int deleteVdd(String obuId, String port) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "obuId", obuId);
		extras.putString(EXTRA + "port", port);
		return send(32, extras);
	}

	@Override
	public int forgotPassword(String username) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "username", username);
		return send(36, extras);
	}

	@Override
	public int forgotUsername(String email) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "emailAddress", email);
		return send(37, extras);
	}

	@Override
	public int getDiagnosticTroubleCodes(long userId, long vehicleId) {
		return send(43, ids(userId, vehicleId));
	}

	@Override
	public int getEcoDriveCategoryTypes() {
		return send(65, new Bundle());
	}

	@Override
	public int getEcoDriveData(String vehicleId) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "vehicleId", vehicleId);
		return send(64, extras);
	}

	@Override
	public int performRecentTripsReverseGeocode(RecentTripGeoPointsParcelable recentTripGeoPoints) {
		return send(24, with(new Bundle(), "recentTripGeoPoints", recentTripGeoPoints));
	}

	@Override
	public int requestMapThumbnail(MapThumbnailParam params) {
		return send(30, with(new Bundle(), "mapThumbnailParam", params));
	}

	@Override
	public int reverseGeocodeVehicleLocation(LatLon vehicleLatLon, String addressWidget) {
		// LatLon is Parcelable, so the point travels as a Parcelable. A null point leaves out the
		// latLon key, while addressWidget is still added.
		Bundle extras = with(new Bundle(), "latLon", vehicleLatLon);
		extras.putString(EXTRA + "addressWidget", addressWidget);
		return send(22, extras);
	}

	@Override
	public int scanVehicleDTCs(String userId, String vehicleId, String timeStamp) {
		Bundle extras = ids(userId, vehicleId);
		extras.putString(EXTRA + "timestamp", timeStamp);
		return send(40, extras);
	}

	@Override
	public int searchLocationByAddress(String textAddress, int limit, LatLon near) {
		// A null near adds no key. The address and limit are added either way.
		Bundle extras = with(new Bundle(), "near", near);
		extras.putString(EXTRA + "address", textAddress);
		extras.putInt(EXTRA + "limit", limit);
		return send(35, extras);
	}

	@Override
	public int sendKeyfobCommandOverBluetooth(String userId, String vehicleId, String obuId, KeylessRideCommand command, AuthorizationDeviceRecord currentVddToken) {
		// Shares keyfobCommand with the TCP path. The Bluetooth path also adds the device record
		// and uses its own worker type.
		Bundle extras = keyfobCommand(userId, vehicleId, obuId, command);
		return send(19, with(extras, "authorizationDeviceRecord", currentVddToken));
	}

	@Override
	public int sendKeyfobCommandOverTcp(String userId, String vehicleId, String obuId, KeylessRideCommand command) {
		return send(6, keyfobCommand(userId, vehicleId, obuId, command));
	}

	private Bundle keyfobCommand(String userId, String vehicleId, String obuId, KeylessRideCommand command) {
		Bundle extras = ids(userId, vehicleId);
		extras.putString(EXTRA + "obuId", obuId);
		return with(extras, "keyfobCommand", command);
	}

	@Override
	public int setBluetoothStatus(BluetoothDeviceStatus bluetoothDeviceStatus) {
		return send(26, with(new Bundle(), "bluetoothDeviceStatus", bluetoothDeviceStatus));
	}

	@Override
	public int setOnetimeConfiguration(ReportInfo reportInfo) {
		return send(59, with(new Bundle(), "reportInfo", reportInfo));
	}

	@Override
	public int setRecurringConfiguration(ReportInfo reportInfo, boolean isExisting) {
		Bundle extras = with(new Bundle(), "reportInfo", reportInfo);
		extras.putBoolean(EXTRA + "isExisting", isExisting);
		return send(60, extras);
	}

	@Override
	public int setThirdPartyReportOptIn(String subscriptionId, boolean isSubscribed) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "subscriptionId", subscriptionId);
		extras.putBoolean(EXTRA + "isSubscribed", isSubscribed);
		return send(63, extras);
	}

	@Override
	public int setVehicleAlertConfiguration(String vehicleId, String userId, VehicleAlertConfiguration currentVac, Boolean email) {
		// The ids arguments are swapped here to put the user first. A null email leaves the key
		// out, so a reader can tell it was not given from false.
		Bundle extras = with(ids(userId, vehicleId), "vehicleAlertConfiguration", currentVac);
		if (email != null) {
			extras.putBoolean(EXTRA + "email", email);
		}
		return send(34, extras);
	}

	@Override
	public int startIvoxSSOTokenRequest(int userId, String rsaPublicKeyBase64, String installationId) {
		Bundle extras = new Bundle();
		// The int id travels as a decimal string under userProfile.userId, so 42 becomes "42".
		extras.putString(EXTRA + "userProfile.userId", String.valueOf(userId));
		extras.putString(EXTRA + "rsaPublicKeyBase64", rsaPublicKeyBase64);
		return send(52, extras);
	}

	@Override
	public int updateOdometer(String userId, String vehicleId, double odometerMiles) {
		Bundle extras = ids(userId, vehicleId);
		extras.putDouble(EXTRA + "odometerMiles", odometerMiles);
		return send(38, extras);
	}

	@Override
	public int updateVehicleIdentification(String vehicleId, VehicleIdentification vehicleIdentification) {
		Bundle extras = with(new Bundle(), "vehicleIdentification", vehicleIdentification);
		extras.putString(EXTRA + "vehicleId", vehicleId);
		return send(39, extras);
	}

	/**
	 * Starts (new LiveTrackingState(true, durationSeconds)) or stops (enabled false) the live
	 * tracking of the vehicle at the cloud; the result carries the cloud's state under
	 * extra.liveTrackingState.
	 */
	@Override
	public int updateLiveTrackingState(int userId, int vehicleId, LiveTrackingState liveTrackingState) {
		// The int ids go through the String overload of ids, so 7 and 12 arrive as "7" and "12".
		return send(29, with(ids(String.valueOf(userId), String.valueOf(vehicleId)), "liveTrackingState", liveTrackingState));
	}

	@Override
	public int deleteGeofence(String vehicleId, String userId, String geofenceId) {
		Bundle extras = ids(userId, vehicleId);
		extras.putString(EXTRA + "geofenceId", geofenceId);
		return send(17, extras);
	}

	@Override
	public int getGeofences(String vehicleId, String userId) {
		return send(13, ids(userId, vehicleId));
	}

	@Override
	public int getHotspotClients(String userId, String obuId, String isDebugMode, String forceDebugUpdate) {
		// obuIds uses obuId where ids would put vehicleId. The two debug flags are passed as
		// strings.
		Bundle extras = obuIds(userId, obuId);
		extras.putString(EXTRA + "isDebugMode", isDebugMode);
		extras.putString(EXTRA + "forceDebugUpdate", forceDebugUpdate);
		return send(49, extras);
	}

	@Override
	public int getObuHotspotConfig(String userId, String obuId) {
		return send(47, obuIds(userId, obuId));
	}

	private Bundle obuIds(String userId, String obuId) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "userId", userId);
		extras.putString(EXTRA + "obuId", obuId);
		return extras;
	}

	@Override
	public int getKeyfobSupportedCommands(String userId, String vehicleId, String obuId) {
		Bundle extras = ids(userId, vehicleId);
		extras.putString(EXTRA + "obuId", obuId);
		return send(21, extras);
	}

	@Override
	public int getLatestVehicleLocation(long userId, long vehicleId, long obuId) {
		// The long overload of ids, so all three ids arrive as longs.
		Bundle extras = ids(userId, vehicleId);
		extras.putLong(EXTRA + "obuId", obuId);
		return send(46, extras);
	}

	/**
	 * Reads whether the cloud tracks the vehicle; the result carries the state under
	 * extra.liveTrackingState.
	 */
	@Override
	public int getLiveTrackingState(int userId, int vehicleId) {
		return send(27, ids(String.valueOf(userId), String.valueOf(vehicleId)));
	}

	@Override
	public int getObuType(String userId) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "userId", userId);
		return send(48, extras);
	}

	@Override
	public int getPairedDevices(PairedDevices pairedDevices) {
		return send(7, with(new Bundle(), "pairedDevices", pairedDevices));
	}

	@Override
	public int getRecentTrips(long userId, long vehicleId, long beforeTimestamp, int tripCount, boolean mergeFrame) {
		Bundle extras = ids(userId, vehicleId);
		extras.putLong(EXTRA + "timestamp", beforeTimestamp);
		extras.putInt(EXTRA + "tripCount", tripCount);
		extras.putBoolean(EXTRA + "mergeFrame", mergeFrame);
		// Trips before a stored one are older trips to add; without one the latest trips load.
		return send(beforeTimestamp > 0 ? 58 : 44, extras);
	}

	@Override
	public int getRecurringConfiguration(String msid) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "msid", msid);
		return send(61, extras);
	}

	@Override
	public int getSupportedLocales() {
		return send(55, new Bundle());
	}

	@Override
	public int getThirdPartyReportOptIn(String msid) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "msid", msid);
		return send(62, extras);
	}

	@Override
	public int getTripBreadcrumbs(long userId, TripStartEndTime tripStartEndTime) {
		// TripStartEndTime is Parcelable, so the time window goes as a Parcelable. The userId is
		// added separately as a long.
		Bundle extras = with(new Bundle(), "tripStartEndTime", tripStartEndTime);
		extras.putLong(EXTRA + "userId", userId);
		return send(45, extras);
	}

	@Override
	public int getUserConfiguration(String userId) {
		return send(57, userBundle(userId));
	}

	@Override
	public int getUserInfo(String userId) {
		return send(20, userBundle(userId));
	}

	@Override
	public int getUserProfileInfo(String userId) {
		return send(9, userBundle(userId));
	}

	private Bundle userBundle(String userId) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA + "userId", userId);
		return extras;
	}

	@Override
	public int getVehicleAlertConfigurations(String vehicleId, String userId) {
		return send(33, ids(userId, vehicleId));
	}

	@Override
	public int getVehicleAlerts(long userId, long vehicleId) {
		return send(42, ids(userId, vehicleId));
	}

	@Override
	public int getVehicleInfo(long userId, long vehicleId) {
		return send(2, ids(userId, vehicleId));
	}

	@Override
	public int getVehicleLocations(long userId) {
		Bundle extras = new Bundle();
		extras.putLong(EXTRA + "userId", userId);
		return send(56, extras);
	}

	@Override
	public int addVdd(String userId, Obu obu) {
		Bundle extras = with(new Bundle(), "obu", obu);
		extras.putString(EXTRA + "userId", userId);
		return send(31, extras);
	}

	@Override
	public int addGeofence(String vehicleId, String userId, Geofence geofence) {
		return send(16, with(ids(userId, vehicleId), "geofence", geofence));
	}

	@Override
	public int login(Credential credential) {
		Bundle extras = new Bundle();
		// Username and password use the prefixed keys, while the four keys after them are stored
		// under their bare names.
		extras.putString(EXTRA + "username", credential.userName);
		extras.putString(EXTRA + "password", credential.password);
		extras.putString("ssotoken", credential.ssoToken);
		extras.putString("signature", credential.signature);
		extras.putString("ivoxAppId", credential.ivoxAppId);
		extras.putString("clientRegion", credential.clientRegion);
		return send(10, extras);
	}

	@Override
	public int logout() {
		return send(51, new Bundle());
	}

	@Override
	public int setObuHotspotConfig(String userId, String obuId, boolean hotSpotFlag, Boolean hotspotBroadcast, String hotspotSSID, String hotspotPasswordUseOldValues, String hotspotPassword, int hotspotMaxClients, int hotspotIdletime, int hotspotChannel) {
		Bundle extras = obuIds(userId, obuId);
		// One part changes per request (ObuHotspotConfig(Bundle)): an SSID (3), else a network
		// key (2), else the mode (1).
		extras.putInt(EXTRA + "update.hotspot.requesttype", hotspotSSID != null ? 3 : hotspotPassword != null ? 2 : 1);
		// The enabled flag is always put. The broadcast flag is put only when non-null. The string
		// keys below are put even when their value is null, so they exist with a null value. For
		// example, a null SSID with password "x" gives request type 2.
		extras.putBoolean(EXTRA + "hotspot.hotspotEnabled", hotSpotFlag);
		if (hotspotBroadcast != null) {
			extras.putBoolean(EXTRA + "hotspot.hotspotSSIDBroadcastFlag", hotspotBroadcast);
		}
		extras.putString(EXTRA + "hotspot.hotspotSSIDName", hotspotSSID);
		extras.putString(EXTRA + "hotspot.password", hotspotPassword);
		extras.putString(EXTRA + "hotspot.confirmPassword", hotspotPasswordUseOldValues);
		extras.putInt(EXTRA + "hotspot.maxClients", hotspotMaxClients);
		extras.putInt(EXTRA + "hotspot.hotspotAutoShutOffTime", hotspotIdletime);
		extras.putInt(EXTRA + "hotspot.channel", hotspotChannel);
		return send(50, extras);
	}

	@Override
	public int setUserCredential(String userId, UserCredential userCredential, boolean firstTimeCredentialUpdate) {
		Bundle extras = with(userBundle(userId), "userCredential", userCredential);
		extras.putBoolean(EXTRA + "firstTimeCredentialUpdate", firstTimeCredentialUpdate);
		return send(28, extras);
	}

	@Override
	public int setUserProfileInfo(String userId, UserProfileInfo info) {
		// Every profile field goes under EXTRA + "userProfile." followed by its name.
		String key = EXTRA + "userProfile.";
		Bundle extras = new Bundle();
		extras.putString(key + "userId", userId);
		extras.putString(key + "city", info.city);
		extras.putString(key + "country", info.country);
		extras.putString(key + "defaultLangaue", info.defaultLocale);
		extras.putBoolean(key + "eulaAgreed", info.eulaAgreed);
		extras.putString(key + "firstName", info.firstName);
		extras.putString(key + "lastName", info.lastName);
		extras.putString(key + "mobileNumber", info.mobileNumber);
		extras.putString(key + "phoneNumber", info.phoneNumber);
		extras.putString(key + "notificationLocale", info.notificationLocale);
		extras.putString(key + "stateProv", info.stateProv);
		extras.putString(key + "streetAddress1", info.streetAddress1);
		extras.putString(key + "streetAddress2", info.streetAddress2);
		extras.putString(key + "emailAddress", info.userEmail);
		extras.putString(key + "name", info.userProfileName);
		extras.putString(key + "zipPostalCode", info.postalCode);
		extras.putBoolean(key + "passwordReset", info.passwordReset);
		extras.putString(key + "systemOfMeasurement", info.measurementSystem);
		extras.putString(key + "timeFormat", info.timeFormat);
		// with adds EXTRA itself, so this key gets the same prefix as the others. The result is
		// ignored because the bundle is changed in place, and null coordinates add no key.
		with(extras, "userProfile.defaultMapCoordinates", info.defaultMapCoordinates);
		extras.putString(key + "notificationTimeZone", info.notificationTimeZone);
		return send(23, extras);
	}

	/**
	 * Polls the vehicle's live tracking every pollIntervalSeconds until the cloud ends it, the
	 * vehicle's livetracking row stops being polled, or maxFailedPolls polls in a row fail; each
	 * position goes to the vehicle's location, the countdown to its livetracking row.
	 */
	@Override
	public int startLiveTracking(int userId, int vehicleId, int durationSeconds, int pollIntervalSeconds, int maxFailedPolls) {
		Bundle extras = ids(String.valueOf(userId), String.valueOf(vehicleId));
		// All three settings go as ints in seconds and counts, next to the ids as strings.
		extras.putInt(EXTRA + "durationSeconds", durationSeconds);
		extras.putInt(EXTRA + "pollIntervalSeconds", pollIntervalSeconds);
		extras.putInt(EXTRA + "maxFailedPolls", maxFailedPolls);
		return send(4, extras);
	}

	@Override
	public int startVehicleSnapshotRequest(String vehicleId, String userId, String obuId) {
		Bundle extras = ids(userId, vehicleId);
		extras.putString(EXTRA + "obuId", obuId);
		return send(1, extras);
	}

	@Override
	public int unpairDevice(ExtendedPairedDevice device) {
		return send(11, with(new Bundle(), "pairedDevice", device));
	}

	@Override
	public int updateGeofence(String vehicleId, String userId, String geofenceId, Geofence geofence) {
		Bundle extras = with(ids(userId, vehicleId), "geofence", geofence);
		// The geofence id gets its own key next to the geofence model, which travels as a
		// Parcelable or as JSON.
		extras.putString(EXTRA + "geofenceId", geofenceId);
		return send(15, extras);
	}
}
