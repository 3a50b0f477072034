/*
 * Declares the requests that callers can start, one method per operation, each returning an int,
 * in addition to what RequestHelper declares. The operations cover login and account recovery,
 * user profile and credentials, vehicle info and locations, trips, geofences, alerts, diagnostic
 * trouble codes, keyfob commands, paired Bluetooth devices, hotspot settings, live tracking,
 * reports and eco drive data. Identifiers are not typed the same way everywhere: a user or vehicle
 * id is a String in some methods, a long in others and an int in the live tracking and SSO
 * methods. Callers must convert to the type each method declares.
 */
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

public interface DelphiRequestHelper extends RequestHelper {
  /**
   * \brief Tries to authorize a paired device
   * \param device field for the paired device [in]
   */

  public int authorizeDevice(ExtendedPairedDevice device);

  /**
   * deleteMode says what is cleared: "deleteDTCDisplay" or "deleteDTCVehicle".
   */
  public int clearAllDTCs(long userId, long vehicleId, String deleteMode);

  /**
   * Takes a concrete ArrayList rather than a List, so a caller holding another List type must copy
   * its ids into an ArrayList first.
   */
  public int clearSelectedAlertsById(String userId, String vehicleId, ArrayList<String> alertIdsToClear);

  public int deleteVdd(String vddId, String port);

  public int forgotPassword(String username);

  public int forgotUsername(String email);

  public int getDiagnosticTroubleCodes(long userId, long vehicleId);

  //Send the request to fetch Category Types
  public int getEcoDriveCategoryTypes();

  //Send the request to fetch Eco drive data
  public int getEcoDriveData(String vehicleId);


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

  public int scanVehicleDTCs(String userId, String vehicleId, String timeStamp);

  public int searchLocationByAddress(String textAddress, int limit, LatLon near);

  /**
   * Unlike sendKeyfobCommandOverTcp, this transport also needs the current
   * AuthorizationDeviceRecord, so a caller switching from TCP to Bluetooth must have one at hand.
   */
  public int sendKeyfobCommandOverBluetooth(String userId, String vehicleId, String obuId, KeylessRideCommand command, AuthorizationDeviceRecord currentVddToken);

  public int sendKeyfobCommandOverTcp(String userId, String vehicleId, String obuId, KeylessRideCommand command);

  public int setBluetoothStatus(BluetoothDeviceStatus bluetoothDeviceStatus);

  public int setOnetimeConfiguration(ReportInfo reportInfo);

  public int setRecurringConfiguration(ReportInfo reportInfo, boolean isExisting);

  public int setThirdPartyReportOptIn(String subscriptionId, boolean isSubscribed);

  /**
   * email is a boxed Boolean, so callers can pass null, which a primitive flag would not allow.
   */
  public int setVehicleAlertConfiguration(String vehicleId, String userId, VehicleAlertConfiguration currentVac, Boolean email);

  /**
   * userId is an int here, while the profile and configuration getters take it as a String.
   */
  public int startIvoxSSOTokenRequest(int userId, String rsaPublicKeyBase64, String installationId);

  public int updateOdometer(String userId, String vehicleId, double odometerMiles);

  public int updateVehicleIdentification(String vehicleId, VehicleIdentification vehicleIdentification);
  public int updateLiveTrackingState(int userId, int vehicleId, LiveTrackingState liveTrackingState);

  public int deleteGeofence(String vehicleId, String userId, String geofenceId);

  public int getGeofences(String vehicleId, String userId);

  /**
   * Both debug switches are passed as Strings, not booleans.
   */
  public int getHotspotClients(String userId, String obuId, String isDebugMode, String forceDebugUpdate);

  public int getObuHotspotConfig(String userId, String obuId);

  public int getKeyfobSupportedCommands(String userId, String vehicleId, String obuId);

  /**
   * All three ids are longs here, while the hotspot and keyfob methods take the obu id as a
   * String.
   */
  public int getLatestVehicleLocation(long userId, long vehicleId, long obuId);

  public int getLiveTrackingState(int userId, int vehicleId);

  public int getObuType(String userId);

  /**
   * Takes a PairedDevices object instead of user or vehicle ids, unlike most getters in this
   * interface.
   */
  public int getPairedDevices(PairedDevices pairedDevices);

  /**
   * beforeTimestamp is a long but tripCount is an int.
   */
  public int getRecentTrips(long userId, long vehicleId, long beforeTimestamp, int tripCount, boolean mergeFrame);

  public int getRecurringConfiguration(String msid);

  public int getSupportedLocales();

  public int getThirdPartyReportOptIn(String msid);

  public int getTripBreadcrumbs(long userId, TripStartEndTime tripStartEndTime);

  public int getUserConfiguration(String userId);

  public int getUserInfo(String userId);

  public int getUserProfileInfo(String userId);

  public int getVehicleAlertConfigurations(String vehicleId, String userId);

  public int getVehicleAlerts(long userId, long vehicleId);

  public int getVehicleInfo(long userId, long vehicleId);

  public int getVehicleLocations(long userId);

  public int addVdd(String userId, Obu obu);

  public int addGeofence(String vehicleId, String userId, Geofence geofence);

  public int login(Credential credential);

  public int logout();

  /**
   * hotspotBroadcast is a boxed Boolean while hotSpotFlag is a primitive, so only the broadcast
   * setting can be passed as null. The new password travels next to a separate
   * hotspotPasswordUseOldValues String.
   */
  public int setObuHotspotConfig(String userId, String obuId, boolean hotSpotFlag, Boolean hotspotBroadcast, String hotspotSSID, String hotspotPasswordUseOldValues, String hotspotPassword, int hotspotMaxClients, int hotspotIdletime, int hotspotChannel);

  public int setUserCredential(String userId, UserCredential userCredential, boolean firstTimeCredentialUpdate);

  public int setUserProfileInfo(String userId, UserProfileInfo userProfileInfo);
  /**
   * All three live tracking limits are ints; by their names the duration and the poll interval are
   * in seconds.
   */
  public int startLiveTracking(int userId, int vehicleId, int durationSeconds, int pollIntervalSeconds, int maxFailedPolls);
  public int startVehicleSnapshotRequest(String vehicleId, String userId, String obuId);

  /**
   * Takes the same ExtendedPairedDevice type as authorizeDevice, so one device object serves both
   * authorizing and unpairing.
   */
  public int unpairDevice(ExtendedPairedDevice device);

  public int updateGeofence(String vehicleId, String userId, String geofenceId, Geofence geofence);
}
