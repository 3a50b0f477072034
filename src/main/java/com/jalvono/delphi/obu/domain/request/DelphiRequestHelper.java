package com.jalvono.delphi.obu.domain.request;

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

/**
 * Each method starts one request and returns an int. Parameters of the same kind differ in type
 * between methods, so check each signature rather than assuming a pattern.
 */
public interface DelphiRequestHelper extends RequestHelper {
  /**
   * \brief Tries to authorize a paired device
   * \param device field for the paired device [in]
   */

  public int authorizeDevice(ExtendedPairedDevice device);

  /**
   * Clearing DTCs is keyed by vddId, while scanVehicleDTCs below takes both a VIN and a VDD
   * string.
   */
  public int clearAllDTCs(long timestamp, long requestId, String vddId);

  public int clearSelectedAlertsById(String id, String vin, ArrayList<String> alertIdsToClear);

  public int deleteVdd(String vddId, String port);

  public int forgotPassword(String username);

  public int forgotUsername(String email);

  /**
   * Both arguments are longs here, whereas scanVehicleDTCs passes its timestamp as a String.
   */
  public int getDiagnosticTroubleCodes(long requestId, long timestamp);

  //Send the request to fetch Category Types
  public int getEcoDriveCategoryTypes();

  //Send the request to fetch Eco drive data
  public int getEcoDriveData(String obuId);


  /**
   * \brief Requests reverse geocoding of the recent trip geo points
   * \param recentTripGeoPoints the geo points of the recent trips to be reverse geocoded
   */
  public int performRecentTripsReverseGeocode(RecentTripGeoPointsParcelable recentTripGeoPoints);

/**
 * \brief Requests a map snapshot image at the desired location and dimensions
 */
  public int requestMapThumbnail(MapThumbnailParam params);

  public int reverseGeocodeVehicleLocation(LatLon vehicleLatLon, String addressWidget);

  public int scanVehicleDTCs(String vin, String vdd, String timeStamp);

  public int searchLocationByAddress(String textAddress, int limit, LatLon near);

  /**
   * Differs from the TCP variant only by the extra AuthorizationDeviceRecord for the current VDD
   * token.
   */
  public int sendKeyfobCommandOverBluetooth(String vin, String vddId, String publicKey, KeylessRideCommand appCommandId, AuthorizationDeviceRecord currentVddToken);

  public int sendKeyfobCommandOverTcp(String vin, String vddId, String publicKey, KeylessRideCommand appCommandId);

  public int setBluetoothStatus(BluetoothDeviceStatus bluetoothDeviceStatus);

  public int setOnetimeConfiguration(ReportInfo reportInfo);

  public int setRecurringConfiguration(ReportInfo reportInfo, boolean isExisting);

  public int setThirdPartyReportOptIn(String subscriptionId, boolean isSubscribed);

  /**
   * email is a boxed Boolean, so callers may pass null as well as true or false.
   */
  public int setVehicleAlertConfiguration(String vinNumber, String event, VehicleAlertConfiguration currentVac, Boolean email);

  public int startIvoxSSOTokenRequest(int ivoxStartToken, String vin, String ivoxToken);

  public int updateOdometer(String vehID, String vin, double mileage);

  public int updateVehicleIdentification(String mVin, VehicleIdentification vehicleIdentification);
  public int updateLiveTrackingState(int mLiveTrackingMode, int mLiveTrackingDuration, LiveTrackingState mLts);

  public int deleteGeofence(String vin, String id, String preregId);

  public int getGeofences(String vin, String username);

  public int getHotspotClients(String userId, String vin, String isDebugMode, String forceDebugUpdate);

  public int getObuHotspotConfig(String userId, String vin);

  public int getKeyfobSupportedCommands(String userId, String vin, String vddId);

  public int getLatestVehicleLocation(long requestId, long timestamp, long unknownId);

  public int getLiveTrackingState(int mLiveTrackingMode, int NotifyNotification);

  public int getObuType(String unpaired_user);

  public int getPairedDevices(PairedDevices pairedDevices);

  /**
   * pageSize is a long but tripCount is an int.
   */
  public int getRecentTrips(long requestId, long timestamp, long pageSize, int tripCount, boolean mergeFrame);

  public int getRecurringConfiguration(String msid);

  public int getSupportedLocales();

  public int getThirdPartyReportOptIn(String msid);

  public int getTripBreadcrumbs(long requestId, TripStartEndTime tripStartEndTime);

  public int getUserConfiguration(String username);

  public int getUserInfo(String username);

  public int getUserProfileInfo(String username);

  public int getVehicleAlertConfigurations(String vin, String username);

  public int getVehicleAlerts(long requestId, long timestamp);

  public int getVehicleInfo(long requestId, long timestamp);

  public int getVehicleLocations(long requestId);

  public int addVdd(String username, Obu obudto);

  public int addGeofence(String vin, String vddId, Geofence geofence);

  public int login(Credential credential);

  public int logout();

  /**
   * hotSpotFlag is a primitive boolean while hotspotBroadcast is a boxed Boolean and may be null.
   * The old-values argument and the new password are separate Strings.
   */
  public int setObuHotspotConfig(String userId, String vin, boolean hotSpotFlag, Boolean hotspotBroadcast, String hotspotSSID, String hotspotPasswordUseOldValues, String hotspotPassword, int hotspotMaxClients, int hotspotIdletime, int hotspotChannel);

  public int setUserCredential(String userId, UserCredential userCredential, boolean firstTimeCredentialUpdate);

  public int setUserProfileInfo(String userId, UserProfileInfo userProfileInfo);
  /**
   * Takes two separate duration values alongside the mode and the notification arguments.
   */
  public int startLiveTracking(int mLiveTrackingMode, int mLiveTrackingDuration, int mLiveTrackingDuration2, int NotifyNotification, int notificationId);
  public int startVehicleSnapshotRequest(String msid, String vin, String vddId);

  public int unpairDevice(ExtendedPairedDevice appSharedState);

  /**
   * timestamp is a String here, unlike the long timestamps taken by the vehicle getters.
   */
  public int updateGeofence(String timestamp, String geofenceId, String id, Geofence oldGeofenceRecord);
}
