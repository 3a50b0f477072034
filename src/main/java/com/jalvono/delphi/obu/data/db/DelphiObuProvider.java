/*
 * Serves the app's SQLite database to callers as an Android content provider. A static UriMatcher
 * turns each URI into a route number whose upper bits index a table name, and query, insert,
 * bulkInsert, update and delete switch on that number. Most routes run plain SQLiteDatabase calls;
 * the DTC read and the trip breadcrumb routes build their SQL through a SelectionBuilder. Writes
 * gather the URIs to notify in a per-thread set, which is sent at once outside a batch; applyBatch
 * runs every operation in one transaction and sends the whole set only when it ends. A nested
 * helper creates and upgrades every table and makes a temporary breadcrumb table.
 */
package com.jalvono.delphi.obu.data.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.AddressSearchResultsContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertCatalogContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertConfigTypeContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertTypeContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AuthorizationDeviceRecordContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.BluetoothPairedDeviceContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.DTCCatalogContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.DTCContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.DTCDefinitionContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.DataMaskContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveCategoryContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveCategoryTypeContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveScoreHistoryContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveTripCategoryContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveTripContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.GeofenceContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.HotspotClientsContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.HotspotConfigContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeyfobCommandContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeyfobSupportedCommandsContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeylessRidePairContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.LiveTrackingContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuTypeContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuTypePropertiesContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripVehicleLocationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ReportConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.SnapshotRequestContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.TripBreadcrumbLocation;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserProfileInfoContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAddressContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationNotificationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationSettingContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleLocationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleStaticMapContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleStatusContent;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.util.SelectionBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import roboguice.util.Ln;

/**
 * Every route number is a table slot shifted left by 12 bits, and a second URI shape on the same
 * table adds a small offset in the low bits, so match >> 12 always gives back the TABLE_NAMES
 * slot. For example, /bluetoothPairedDevices/7 matches 3 << 12 plus 1, which is 12289, and 12289
 * >> 12 is 3, the slot of bluetoothPairedDevices. An unknown URI yields UriMatcher.NO_MATCH, which
 * is -1, and its shift is still -1; every switch sends that value to its default branch before the
 * array is read.
 */
public class DelphiObuProvider extends ContentProvider {

    /** Authority under which all routes are registered */
    private static final String AUTHORITY = "com.jalvono.delphi.obu.data.DelphiObuProvider";

    /** URI ID for route: /vehicleStatus */
    private static final int ROUTE_VEHICLE_STATUS = 0;
    
    /** URI ID for route: /livetracking */
    private static final int ROUTE_LIVE_TRACKING = 1 << 12;
    
    /** URI ID for route: /keyfobCommandStatus */
    private static final int ROUTE_KEYFOB_COMMAND_STATUS = 2 << 12;
    
    /** URI ID for route: /bluetoothPairedDevices */
    private static final int ROUTE_BLUETOOTH_PAIRED_DEVICE = 3 << 12;
    /**
     * Item route for one paired device, whose last path segment is a number that query compares
     * with _id. Only the matcher and query know this route; getType, insert, update and delete
     * have no case for it and throw UnsupportedOperationException.
     */
    private static final int ROUTE_BLUETOOTH_PAIRED_DEVICE_ID = ROUTE_BLUETOOTH_PAIRED_DEVICE + 1;

    /** URI ID for route: /vehicleLocation */
    private static final int ROUTE_VEHICLE_LOCATION = 4 << 12;
    
    /** URI ID for route: /recentTrip */
    private static final int ROUTE_RECENT_TRIP = 5 << 12;
    
    /** URI ID for route: /alert */
    private static final int ROUTE_ALERT = 6 << 12;

    /** URI ID for route: /dtc */
    private static final int ROUTE_DTC = 7 << 12;
    
    /** URI ID for route: /vehicle */
    private static final int ROUTE_VEHICLE = 8 << 12;
    
    /** URI ID for route: /obu */
    private static final int ROUTE_OBU = 9 << 12;
    
    /** URI ID for route: /user */
    private static final int ROUTE_USER = 10 << 12;

    /** URI ID for route: /dataMask */
    private static final int ROUTE_DATA_MASK = 11 << 12;

    /** URI ID for route: /geofence */
    private static final int ROUTE_GEO_FENCE = 12 << 12;

    /** URI ID for the user / vehicle reference / vehicle join */
    private static final int ROUTE_USER_VEHICLE = 13 << 12;
    
    /** URI ID for route: /keylessRidePair */
    private static final int ROUTE_KEYLESS_PAIRING = 14 << 12;
    
    /** URI ID for route: /userConfiguration */
    private static final int ROUTE_USER_CONFIGURATION = 15 << 12;
    
    /** URI ID for route: /authorizationDeviceRecord */
    private static final int ROUTE_AUTHORIZATION_DEVICE_RECORD = 16 << 12;
        
    /** URI ID for route: /recentTripVehicleLocation */
    private static final int ROUTE_RECENT_TRIP_VEHICLE_LOCATION = 17 << 12;
    
    /** URI ID for route: /keyfobSupportedCommands */
    private static final int ROUTE_KEYFOB_SUPPORTED_COMMANDS = 18 << 12;   
    
    /** URI ID for route: /snapshotRequest */
    private static final int ROUTE_SNAPSHOT_REQUEST = 19 << 12;    
    
    /** URI ID for route: /vehicleReference */
    private static final int ROUTE_VEHICLE_REFERENCE = 20 << 12;   

    /** URI ID for route: /userProfileInfo */
    private static final int ROUTE_USER_PROFILE_INFO = 21 << 12;   

    /** URI ID for route: /alertConfiguration */
    private static final int ROUTE_ALERT_CONFIGURATION = 22 << 12;
    
    /** URI ID for the obu / vehicle / obuType join */
    private static final int ROUTE_OBU_VEHICLE = 23 << 12;
        
    /** URI ID for route: /alertCatalog */
    private static final int ROUTE_ALERT_CATALOG = 24 << 12;
    
    /** URI ID for route: /alertType */
    private static final int ROUTE_ALERT_TYPE = 25 << 12;

    /** URI ID for route: /alertConfigType */
    private static final int ROUTE_ALERT_CONFIG_TYPE = 26 << 12;
    
    /** URI ID for route: /vehicleAlertConfiguration */
    private static final int ROUTE_VEHICLE_ALERT_CONFIGURATION = 27 << 12;

    /** URI ID for route: /vehicleAlertConfigurationSetting */
    private static final int ROUTE_VEHICLE_ALERT_CONFIGURATION_SETTING = 28 << 12;

    /** URI ID for route: /vehicleAlertConfigurationNotification */
    private static final int ROUTE_VEHICLE_ALERT_CONFIGURATION_NOTIFICATION = 29 << 12;

    /** URI ID for route: /addressSearchResults */
    private static final int ROUTE_ADDRESS_SEARCH_RESULTS = 30 << 12;

    /** URI ID for route: /trip_breadcrumbs */
    private static final int ROUTE_TRIP_BREADCRUMBS = 31 << 12;
    /**
     * Breadcrumbs of one trip, named by vehicle, start and end in the URI path. Because it is the
     * base route plus one, the shift still gives slot 31, trip_breadcrumb_location, but the
     * breadcrumb cases take their table from buildSimpleSelection instead of from TABLE_NAMES.
     */
    private static final int ROUTE_TRIP_BREADCRUMB_ID = ROUTE_TRIP_BREADCRUMBS + 1;
    
    /** URI ID for route: /hotspotConfig */
    private static final int ROUTE_HOTSPOT_CONFIG = 32 << 12;

    /** URI ID for route: /obuType */
    private static final int ROUTE_OBU_TYPE = 33 << 12;

    /**URI ID for route: /hotpotConnectedDevices */
    private static final int ROUTE_HOTSPOT_CONNECTED_DEVICE = 34 << 12;

    /**URI ID for route: /obuTypeProperties */
    private static final int ROUTE_OBU_TYPE_PROPERTIES = 35 << 12;

    /**URI ID for the obu / obuTypeProperties join */
    private static final int ROUTE_OBU_OBUTYPE_PROPERTIES = 36 << 12;
    
    /** URI ID for route: /dtcDefinition */
    private static final int ROUTE_DTC_DEFINITION = 37 << 12;
    
    /** URI ID for route: /dtcCatalog */
    private static final int ROUTE_DTC_CATALOG = 38 << 12;
    
    /** URI ID for the user / vehicle / location / address join */
    private static final int ROUTE_USER_VEHICLE_LOCATION = 39 << 12;
    
    /** URI ID for route: /vehicleStaticMap */
    private static final int ROUTE_VEHICLE_STATIC_MAP = 40 << 12;

    /** URI ID for route: /vehicleAddress */
    private static final int ROUTE_VEHICLE_ADDRESS = 41 << 12;
    
    /** URI ID for route: /reportConfiguration */
    private static final int ROUTE_REPORT_CONFIGURATION = 42 << 12;
    
    /** URI ID for route: /ecodrive */
    private static final int ROUTE_ECO_DRIVE = 43 << 12;
    
    /** URI ID for route: /ecodriveCategory */
    private static final int ROUTE_ECO_DRIVE_CATEGORY = 44 << 12;
    
    /** URI ID for route: /ecodriveScoreHistory */
    private static final int ROUTE_ECO_DRIVE_SCORE = 45 << 12;
          
    /** URI ID for route: /ecodriveTrip */
    private static final int ROUTE_ECO_DRIVE_TRIP = 46 << 12;
    
    /** URI ID for route: /ecodriveTripCategory */
    private static final int ROUTE_ECO_DRIVE_TRIP_CATEGORY = 47 << 12;
    
    /** URI ID for route: /ecoDriveCategoryType */
    private static final int ROUTE_ECO_DRIVE_CATEGORY_TYPE = 48 << 12;

    
    /** The names of the tables, indexed by route ID >> 12 */
    private static final String[] TABLE_NAMES = {
        "vehicleStatus",
	    "livetracking",
	    "keyfobCommandStatus",
	    "bluetoothPairedDevices",
	    "vehicleLocation",
	    "recentTrip",
	    "alert",
	    "dtc",
	    "vehicle",
	    "obu",
	    "user",
	    "dataMask",
	    "geofence",
	    "user LEFT JOIN vehicleReference ON vehicleReference.userId = user.userId LEFT JOIN "
	    + "vehicle ON vehicle.vehicleId = vehicleReference.vehicleId",
	    "keylessRidePair",
        "userConfiguration",
        "authorizationDeviceRecord",
        "recentTripVehicleLocation",
        "keyfobSupportedCommands",
        "snapshotRequest",
        "vehicleReference",
        "userProfileInfo",
        "alertConfiguration",
        "obu LEFT JOIN vehicle on vehicle.configuredObuId = obu.obuId "
        + "LEFT JOIN obuType on obuType.typeId = obu.typeId AND obu.typeVersion = obuType.typeVersion",
        "alertCatalog",
        "alertType",
        "alertConfigType",
        "vehicleAlertConfiguration",
        "vehicleAlertConfigurationSetting",
        "vehicleAlertConfigurationNotification",
        "addressSearchResults",
        "trip_breadcrumb_location",
        "hotspotConfig",
        "obuType",
        "hotpotConnectedDevices",
        "obuTypeProperties",
        "obu LEFT JOIN obuTypeProperties ON obuTypeProperties.typeId = obu.typeId AND "
        + "obuTypeProperties.typeVersion = obu.typeVersion",
        "dtcDefinition",
        "dtcCatalog",
        "user LEFT JOIN vehicleReference ON vehicleReference.userId = user.userId LEFT JOIN "
        + "vehicle ON vehicle.vehicleId = vehicleReference.vehicleId "
        + "LEFT JOIN vehicleLocation ON vehicleLocation.vehicleId = vehicleReference.vehicleId "
        + "LEFT JOIN vehicleAddress ON vehicleAddress.vehicleId = vehicleReference.vehicleId",
        "vehicleStaticMap",
        "vehicleAddress",
        "reportConfiguration",
        "ecodrive",
        "ecodriveCategory",
        "ecodriveScoreHistory",
        "ecodriveTrip",
        "ecodriveTripCategory",
        "ecoDriveCategoryType"};
    
    
    /** URI matcher used by this content provider. */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    // keep track of all URI's that must be notified to observers on each
    // transaction end
    private ThreadLocal<Set<Uri>> urisToNotify = new ThreadLocal<Set<Uri>>();
    
    /**
     * Per-thread flag that applyBatch sets to true for the length of its loop. insert, update and
     * delete read it through applyingBatch() to choose between notifying at once and adding to
     * urisToNotify. Because it is a ThreadLocal, a batch on one thread leaves writes on other
     * threads notifying immediately. Its starting value is null, which applyingBatch() treats as
     * false.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    /**
     * Created lazily by getDatabase under the provider's lock and kept for the provider's whole
     * life. Every operation reaches the database through it, so all of them share the one
     * SQLiteDatabase object the helper keeps open, and the temporary breadcrumb table is visible
     * to each of them.
     */
    private DatabaseHelper dbHelper;

    
    static {
        
        // @formatter:off
        sURIMatcher.addURI(AUTHORITY, 
                "vehicleStatus", 
                ROUTE_VEHICLE_STATUS);
        
        // Each plain path is registered once and maps straight to its table route. UriMatcher
        // compares path segments literally, letter case included, and ignores any query string, so
        // a client URI must carry exactly this text as its path for the route to match.
        sURIMatcher.addURI(AUTHORITY, 
        		"livetracking", 
                ROUTE_LIVE_TRACKING);
        
        sURIMatcher.addURI(AUTHORITY, 
        		"keyfobCommandStatus", 
                ROUTE_KEYFOB_COMMAND_STATUS);
        
        sURIMatcher.addURI(AUTHORITY, 
                "bluetoothPairedDevices", 
                ROUTE_BLUETOOTH_PAIRED_DEVICE);
        // The # wildcard matches exactly one segment made of digits, so bluetoothPairedDevices/7
        // reaches the item route, while bluetoothPairedDevices/abc matches neither paired-device
        // route and every method rejects it.
        sURIMatcher.addURI(AUTHORITY, 
                "bluetoothPairedDevices/#", 
                ROUTE_BLUETOOTH_PAIRED_DEVICE_ID);

        sURIMatcher.addURI(AUTHORITY, 
        		"vehicleLocation", 
                ROUTE_VEHICLE_LOCATION);

        sURIMatcher.addURI(AUTHORITY, 
        		"recentTrip", 
                ROUTE_RECENT_TRIP);
        
        sURIMatcher.addURI(AUTHORITY, 
        		"alert", 
                ROUTE_ALERT);

        sURIMatcher.addURI(AUTHORITY, 
                "dtc", 
                ROUTE_DTC);

        sURIMatcher.addURI(AUTHORITY, 
                "vehicle", 
                ROUTE_VEHICLE);

        sURIMatcher.addURI(AUTHORITY, 
                "obu", 
                ROUTE_OBU);

        sURIMatcher.addURI(AUTHORITY, 
                "user", 
                ROUTE_USER);

        sURIMatcher.addURI(AUTHORITY, 
                "dataMask", 
                ROUTE_DATA_MASK);

        sURIMatcher.addURI(AUTHORITY, 
                "geofence", 
                ROUTE_GEO_FENCE);
 
        // The registered path is the whole join expression, spaces included, and it is the same
        // text as slot 13 of TABLE_NAMES. A client must query a URI whose path is exactly this
        // text for the user/vehicle join route to match; the join has no shorter alias.
        sURIMatcher.addURI(AUTHORITY, 
                "user LEFT JOIN vehicleReference ON vehicleReference.userId = user.userId LEFT JOIN "
                + "vehicle ON vehicle.vehicleId = vehicleReference.vehicleId", 
                ROUTE_USER_VEHICLE);
        
        sURIMatcher.addURI(AUTHORITY, 
        		"keylessRidePair", 
                ROUTE_KEYLESS_PAIRING);
        
        sURIMatcher.addURI(AUTHORITY, 
        		"userConfiguration", 
                ROUTE_USER_CONFIGURATION);

        sURIMatcher.addURI(AUTHORITY,
        		"authorizationDeviceRecord", 
                ROUTE_AUTHORIZATION_DEVICE_RECORD);
        
        sURIMatcher.addURI(AUTHORITY,
        		"recentTripVehicleLocation", 
        		ROUTE_RECENT_TRIP_VEHICLE_LOCATION);
        
        sURIMatcher.addURI(AUTHORITY,
        		"keyfobSupportedCommands", 
        		ROUTE_KEYFOB_SUPPORTED_COMMANDS);
 
        sURIMatcher.addURI(AUTHORITY,
        		"snapshotRequest", 
        		ROUTE_SNAPSHOT_REQUEST);
        
        sURIMatcher.addURI(AUTHORITY,
        		"vehicleReference", 
        		ROUTE_VEHICLE_REFERENCE);

        sURIMatcher.addURI(AUTHORITY,
                "userProfileInfo", 
                ROUTE_USER_PROFILE_INFO);

        sURIMatcher.addURI(AUTHORITY,
                "alertConfiguration", 
                ROUTE_ALERT_CONFIGURATION);

        // As with the user join, the path is the literal join text of slot 23, which links obu to
        // vehicle and obuType. Only query has a case for this route, so the text must match what
        // the caller builds for reads.
        sURIMatcher.addURI(AUTHORITY,
                "obu LEFT JOIN vehicle on vehicle.configuredObuId = obu.obuId "
                + "LEFT JOIN obuType on obuType.typeId = obu.typeId AND obu.typeVersion = obuType.typeVersion", 
                ROUTE_OBU_VEHICLE);
        
        sURIMatcher.addURI(AUTHORITY,
                "alertCatalog", 
                ROUTE_ALERT_CATALOG);
        
        sURIMatcher.addURI(AUTHORITY,
                "alertType", 
                ROUTE_ALERT_TYPE);

        sURIMatcher.addURI(AUTHORITY,
                "alertConfigType", 
                ROUTE_ALERT_CONFIG_TYPE);
        
        sURIMatcher.addURI(AUTHORITY,
                "vehicleAlertConfiguration", 
                ROUTE_VEHICLE_ALERT_CONFIGURATION);

        sURIMatcher.addURI(AUTHORITY,
                "vehicleAlertConfigurationSetting", 
                ROUTE_VEHICLE_ALERT_CONFIGURATION_SETTING);

        sURIMatcher.addURI(AUTHORITY,
                "vehicleAlertConfigurationNotification", 
                ROUTE_VEHICLE_ALERT_CONFIGURATION_NOTIFICATION);
        
        sURIMatcher.addURI(AUTHORITY,
                "addressSearchResults", 
                ROUTE_ADDRESS_SEARCH_RESULTS);
        
        sURIMatcher.addURI(AUTHORITY,
                "trip_breadcrumbs", 
                ROUTE_TRIP_BREADCRUMBS);
        // Each * matches any one segment, so a URI such as
        // trip_breadcrumbs/vehicle/V1/start/100/end/200 reaches the item route. The three values
        // are not captured here; buildSimpleSelection reads them back from the URI through the
        // getters of TripBreadcrumbLocation.
        sURIMatcher.addURI(AUTHORITY,
                "trip_breadcrumbs/vehicle/*/start/*/end/*", 
                ROUTE_TRIP_BREADCRUMB_ID);
        
        sURIMatcher.addURI(AUTHORITY,
                "addressSearchResults", 
                ROUTE_ADDRESS_SEARCH_RESULTS);
        
        sURIMatcher.addURI(AUTHORITY,
                "hotspotConfig", 
                ROUTE_HOTSPOT_CONFIG);
        
        sURIMatcher.addURI(AUTHORITY,
                "obuType", 
                ROUTE_OBU_TYPE);
        
        sURIMatcher.addURI(AUTHORITY,
                "hotpotConnectedDevices", 
                ROUTE_HOTSPOT_CONNECTED_DEVICE);  
        
        sURIMatcher.addURI(AUTHORITY,
                "obuTypeProperties", 
                ROUTE_OBU_TYPE_PROPERTIES);
        
        // The path is the literal join text of slot 36, pairing each obu with the
        // obuTypeProperties rows for its typeId and typeVersion. This route is readable through
        // query and answered by getType, while every write method throws for it.
        sURIMatcher.addURI(AUTHORITY,
                "obu LEFT JOIN obuTypeProperties ON obuTypeProperties.typeId = obu.typeId AND "
                + "obuTypeProperties.typeVersion = obu.typeVersion", 
                ROUTE_OBU_OBUTYPE_PROPERTIES);  
        
        sURIMatcher.addURI(AUTHORITY,
                "dtcDefinition", 
                ROUTE_DTC_DEFINITION);
        
        sURIMatcher.addURI(AUTHORITY,
                "dtcCatalog", 
                ROUTE_DTC_CATALOG);  
        
        // The path is the four-way join text of slot 39, which starts at user and reaches vehicle,
        // vehicleLocation and vehicleAddress through vehicleReference. Only query serves this
        // route.
        sURIMatcher.addURI(AUTHORITY,
                "user LEFT JOIN vehicleReference ON vehicleReference.userId = user.userId LEFT JOIN "
                + "vehicle ON vehicle.vehicleId = vehicleReference.vehicleId "
                + "LEFT JOIN vehicleLocation ON vehicleLocation.vehicleId = vehicleReference.vehicleId "
                + "LEFT JOIN vehicleAddress ON vehicleAddress.vehicleId = vehicleReference.vehicleId", 
                ROUTE_USER_VEHICLE_LOCATION);
        
        sURIMatcher.addURI(AUTHORITY,
                "vehicleStaticMap", 
                ROUTE_VEHICLE_STATIC_MAP);
        
        sURIMatcher.addURI(AUTHORITY,
                "vehicleAddress", 
                ROUTE_VEHICLE_ADDRESS);  
        
        sURIMatcher.addURI(AUTHORITY,
                "reportConfiguration", 
                ROUTE_REPORT_CONFIGURATION);
        
        sURIMatcher.addURI(AUTHORITY,
                "ecodrive", 
                ROUTE_ECO_DRIVE);
        
        sURIMatcher.addURI(AUTHORITY,
                "ecodriveCategory", 
                ROUTE_ECO_DRIVE_CATEGORY);
        
        sURIMatcher.addURI(AUTHORITY,
                "ecodriveScoreHistory", 
                ROUTE_ECO_DRIVE_SCORE);
        
        // Registration order has no effect on matching here. Each path is a distinct literal, so
        // the matcher never has to choose between two patterns for one URI, and the trip-category
        // route may come before the trip route.
        sURIMatcher.addURI(AUTHORITY,
                "ecodriveTripCategory", 
                ROUTE_ECO_DRIVE_TRIP_CATEGORY);
        
        sURIMatcher.addURI(AUTHORITY,
                "ecodriveTrip", 
                ROUTE_ECO_DRIVE_TRIP);
        
        sURIMatcher.addURI(AUTHORITY,
                "ecoDriveCategoryType", 
                ROUTE_ECO_DRIVE_CATEGORY_TYPE);
        // @formatter:on
    }

    /**
     * Accessor to the database
     * 
     * @return the writable database, creating the helper on first use
     */
    private synchronized SQLiteDatabase getDatabase() {
        // Synchronized so that two threads arriving here first at the same time still build a
        // single helper. After the first call this check is false, and the lock only serialises
        // the call to getWritableDatabase.
        if (dbHelper == null) {
            // The database file is DelphiObuProvider.db at schema version 8, with the default
            // cursor factory. Raising this number makes the next open run DatabaseHelper.onUpgrade
            // for every table, which ends by calling LoginActivity.startActivityClearingSession.
            dbHelper = new DatabaseHelper(getContext(), "DelphiObuProvider.db", null,
                    8);
        }
        // The first call opens the file and, inside SQLiteOpenHelper, runs onCreate for a new file
        // or onUpgrade for an older schema version before onOpen switches on foreign keys. Later
        // calls return the same open database.
        return dbHelper.getWritableDatabase();
    }

    @Override
    public boolean onCreate() {
        // Opening here means schema creation and upgrades run when the provider starts, not on the
        // first query.
        SQLiteDatabase db = getDatabase(); 
        if (db != null) {
            // The temporary breadcrumb table exists only on the connection that made it, so it is
            // made on every start, after any onUpgrade has dropped a table of that name. Without
            // it, every breadcrumb route would fail with a missing-table error from SQLite.
            dbHelper.createTempTripBreadcrumbsTableIfNotExits(db);
        }
        // Assumes that any failures will be reported by a thrown exception
        return true;
    }
    
    /**
     * @return true if applyBatch is running
     */
    private boolean applyingBatch() {
        // Null means this thread has never run applyBatch, and false means a batch on it has
        // finished; both read as not batching. Testing for null first avoids unboxing a null
        // Boolean.
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    /**
     * Deletes from the matched table using the caller's selection, which the breadcrumb routes
     * add to the URI's conditions. Returns the number of rows deleted, or -1 for the
     * notification route. URIs without a case, such as the join routes, throw
     * UnsupportedOperationException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Read once at entry. Within a batch, every call on this thread sees true until the
        // finally block of applyBatch resets the flag.
        final boolean applyingBatch = applyingBatch();
        // Holds the URIs this call affects. The request URI is added after the switch, and some
        // cases also add the URI of a view that draws on the changed table.
        final Set<Uri> uriSet = new HashSet<Uri>();
        final int match = sURIMatcher.match(uri);
        final SQLiteDatabase db = getDatabase();
        // The route number shifted right by 12 gives the TABLE_NAMES slot. For example,
        // ROUTE_ALERT is 6 << 12, which is 24576, and 24576 >> 12 gives slot 6, alert. For an
        // unknown URI it is -1, but the default branch throws before the array is read.
        final int tableIndex = match >> 12;
        // Stays -1 only on the vehicleAlertConfigurationNotification route. Every other matched
        // case overwrites it with the result of its delete.
        int count = -1;

        // Logs the route number, -1 for an unknown URI, before the switch, so rejected URIs still
        // show up in the log.
        Ln.d("delete: uri=%s, match is %s", uri, match);
        
        switch (match) {
        case ROUTE_VEHICLE_STATUS:
        	// Plain table routes hand the caller's selection and arguments unchanged to
        	// SQLiteDatabase.delete on the slot's table. A null selection removes every row of
        	// that table, and the arguments replace the ? marks in order.
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_LIVE_TRACKING:
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_KEYFOB_COMMAND_STATUS:
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_BLUETOOTH_PAIRED_DEVICE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_VEHICLE_LOCATION:
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            // The UserVehicleInfoLocationContent URI is notified as well, so observers registered
            // on that view hear about vehicleLocation rows removed here. The same pairing appears
            // in insert and update.
            uriSet.add(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI);
            break;

        case ROUTE_RECENT_TRIP:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_ALERT:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
            
        case ROUTE_DTC:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_VEHICLE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_OBU:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            // ObuVehicleContent's URI is added, so observers registered on it are told of obu
            // deletions too. insert and update add it for this route in the same way.
            uriSet.add(DelphiObuContent.ObuVehicleContent.CONTENT_URI);
            break;
            
        case ROUTE_USER:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_DATA_MASK:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_GEO_FENCE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        
        case ROUTE_KEYLESS_PAIRING:
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
            
        case ROUTE_USER_CONFIGURATION:
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        
        case ROUTE_AUTHORIZATION_DEVICE_RECORD:
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        	
        case ROUTE_KEYFOB_SUPPORTED_COMMANDS:
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
        	break;
        	
        case ROUTE_SNAPSHOT_REQUEST:
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
        	break;
        	
        case ROUTE_VEHICLE_REFERENCE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            // UserObuVehicleContent's URI is notified too, so a cursor watching that view is told
            // that vehicleReference rows changed under it.
            uriSet.add(DelphiObuContent.UserObuVehicleContent.CONTENT_URI);
            // from the user's point of view, the two tables VehicleReference and UserVehicleInfo are one table:
            uriSet.add(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI);
        	break;

        case ROUTE_USER_PROFILE_INFO:
        	count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
        	break;
        	
        case ROUTE_ALERT_CONFIGURATION:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_ALERT_CATALOG:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_ALERT_TYPE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;

        case ROUTE_ALERT_CONFIG_TYPE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_VEHICLE_ALERT_CONFIGURATION:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_VEHICLE_ALERT_CONFIGURATION_SETTING:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        // The count stays -1, yet the request URI is still notified after the switch, like any
        // other matched route.
        case ROUTE_VEHICLE_ALERT_CONFIGURATION_NOTIFICATION:
            // nothing is deleted for this route
            break;
        case ROUTE_ADDRESS_SEARCH_RESULTS:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_TRIP_BREADCRUMBS:
        {
            // The caller's selection narrows the rows; without one, a delete on the base
            // breadcrumbs route removes every row of the temporary table.
            SelectionBuilder selectionBuilder = buildSimpleSelection(uri);
            // where() adds the caller's clause and arguments to whatever the builder already
            // holds, and delete(db) runs against the builder's table, trip_breadcrumb_location,
            // returning the number of rows removed.
            count = selectionBuilder.where(selection, selectionArgs).delete(db);
            break;
        }
        case ROUTE_TRIP_BREADCRUMB_ID:
        {
            // Rows are chosen by the vehicle id, start time and end time taken from the URI path,
            // and by the caller's selection.
            SelectionBuilder selectionBuilder = buildSimpleSelection(uri);
            count = selectionBuilder.where(selection, selectionArgs).delete(db);
            break;
        }
        case ROUTE_HOTSPOT_CONFIG:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        
        case ROUTE_OBU_TYPE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;    
        case ROUTE_HOTSPOT_CONNECTED_DEVICE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break; 
        case ROUTE_OBU_TYPE_PROPERTIES:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break; 
            
        case ROUTE_DTC_DEFINITION:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break; 
        case ROUTE_DTC_CATALOG:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break; 
            
        case ROUTE_VEHICLE_STATIC_MAP:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_VEHICLE_ADDRESS:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            // A vehicleAddress change also reaches observers of the UserVehicleInfoLocationContent
            // URI, as it does in insert and update.
            uriSet.add(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI);
            break;          
        case ROUTE_REPORT_CONFIGURATION:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
            // EcoDrive
        case ROUTE_ECO_DRIVE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_CATEGORY:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_SCORE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_TRIP_CATEGORY:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_TRIP:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_CATEGORY_TYPE:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case 200704:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
        case 204800:
            count = db.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
            break;
            
        // Reached by unknown URIs and by routes this method has no case for, among them every join
        // route and the paired-device item route. Nothing has been written, and no URI is notified
        // because the throw skips the code below.
        default:
            throw new UnsupportedOperationException("operation not supported for this uri: " + uri);
        }
        
        // The request URI itself is always notified, even when the selection matched no row.
        uriSet.add(uri);
        // Outside a batch, this call's set replaces the thread's pending set and is sent at once
        // through onEndTransaction. Inside a batch, it is merged into the set that applyBatch
        // started, and nothing is sent until the batch ends, so observers see the batch as a
        // single change.
        if (!applyingBatch) {
            urisToNotify.set(new HashSet<Uri>(uriSet));
            onEndTransaction();
        } else {
            // Never null here, because applyBatch stores an empty set before it turns the flag on.
            // The merged set is stored back as a fresh copy, and duplicates collapse.
            Set<Uri> uriCompleteSet = urisToNotify.get();
            uriCompleteSet.addAll(uriSet);
            urisToNotify.set(new HashSet<Uri>(uriCompleteSet));
        }
        
        // -1 only for the notification route; otherwise the number of rows removed.
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Each table route answers a vnd.android.cursor.dir type. Only the breadcrumb item route
        // answers vnd.android.cursor.item, because its URI names the rows of one trip.
        final int match = sURIMatcher.match(uri);
        
        switch (match) {
        case ROUTE_VEHICLE_STATUS:
        	return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.vehicleStatus";
        case ROUTE_LIVE_TRACKING:
        	return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.livetracking";
        case ROUTE_KEYFOB_COMMAND_STATUS:
        	return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.keyfobCommand";
        case ROUTE_BLUETOOTH_PAIRED_DEVICE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.paireddevice";

        case ROUTE_VEHICLE_LOCATION:
    	    return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.vehicleLocation";
    	    
        case ROUTE_RECENT_TRIP:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.recentTrip";

        case ROUTE_ALERT:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.alert";

        case ROUTE_DTC:
            return "vnd.android.cursor.dir/vnd.com.jalvono.delphi.obu.data.provider.dtc";

        case ROUTE_VEHICLE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.vehicle";

        case ROUTE_OBU:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.obu";
            
        case ROUTE_USER:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.user";

        case ROUTE_DATA_MASK:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.dataMask";

        case ROUTE_GEO_FENCE:
        	return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provideer.geofence";
        	
        case ROUTE_USER_VEHICLE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.userObuVehicle";

        case ROUTE_KEYLESS_PAIRING:
        	return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.keylessRidePair";
        	
        case ROUTE_USER_CONFIGURATION:
        	return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.userConfiguration";
        	
        case ROUTE_AUTHORIZATION_DEVICE_RECORD:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provideer.authorizationDeviceRecord";
            
        case ROUTE_RECENT_TRIP_VEHICLE_LOCATION:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.recentTripVehicleLocation";
            
        case ROUTE_KEYFOB_SUPPORTED_COMMANDS:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.keyfobSupportedCommands";

        case ROUTE_SNAPSHOT_REQUEST:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.snapshotRequest";
            
        case ROUTE_VEHICLE_REFERENCE:
        	return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.vehicleReference";
        	
        case ROUTE_USER_PROFILE_INFO:
        	return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.userProfileInfo";

        case ROUTE_ALERT_CONFIGURATION:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.alertConfiguration";

        case ROUTE_OBU_VEHICLE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.obuVehicle";
            
        case ROUTE_ALERT_CATALOG:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.alertCatalog";
            
        case ROUTE_ALERT_TYPE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.alertType";

        case ROUTE_ALERT_CONFIG_TYPE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.alertConfigType";
            
        case ROUTE_VEHICLE_ALERT_CONFIGURATION:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.vehicleAlertConfiguration";
        case ROUTE_VEHICLE_ALERT_CONFIGURATION_SETTING:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.vehicleAlertConfigurationSetting";
        case ROUTE_VEHICLE_ALERT_CONFIGURATION_NOTIFICATION:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.vehicleAlertConfigurationNotification";
        case ROUTE_ADDRESS_SEARCH_RESULTS:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.addressSearchResults";
        case ROUTE_TRIP_BREADCRUMBS:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.provider.track";
        case ROUTE_TRIP_BREADCRUMB_ID:
            return "vnd.android.cursor.item/com.jalvono.delphi.obu.provider.track";
            
        case ROUTE_HOTSPOT_CONFIG:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.hotspotConfig";
            
        case ROUTE_OBU_TYPE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.obuType";
            
        case ROUTE_HOTSPOT_CONNECTED_DEVICE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.hotspotConfig";
            
        case ROUTE_OBU_TYPE_PROPERTIES:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.obuTypeProperties";
            
        case ROUTE_OBU_OBUTYPE_PROPERTIES:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.ObuObuTypeProperties";
            
        case ROUTE_DTC_DEFINITION:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.dtcDefinition";
            
        case ROUTE_DTC_CATALOG:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.dtcCatalog";
            
        case ROUTE_USER_VEHICLE_LOCATION:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.userObuVehicleLocation";
            
        case ROUTE_VEHICLE_STATIC_MAP:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.vehicleStaticMap";
            
        case ROUTE_VEHICLE_ADDRESS:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.vehicleAddress";
            
        case ROUTE_REPORT_CONFIGURATION:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.reportConfiguration";
            
        case ROUTE_ECO_DRIVE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.ecodrive";
            
        case ROUTE_ECO_DRIVE_CATEGORY:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.ecodriveCategory";
            
        case ROUTE_ECO_DRIVE_SCORE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.ecodriveScoreHistory";
            
        case ROUTE_ECO_DRIVE_TRIP:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.ecodriveTrip";
            
        case ROUTE_ECO_DRIVE_TRIP_CATEGORY:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.ecodriveTripCategory";
            
        case ROUTE_ECO_DRIVE_CATEGORY_TYPE:
            return "vnd.android.cursor.dir/com.jalvono.delphi.obu.data.provider.ecoDriveCategoryType";
            
        // The paired-device item route has no case here, so for getType it throws just as an
        // unknown URI does.
        default:
            throw new UnsupportedOperationException("operation not supported for this uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final boolean applyingBatch = applyingBatch();
        final Set<Uri> uriSet = new HashSet<Uri>();
        final int match = sURIMatcher.match(uri);
        final SQLiteDatabase db = getDatabase();
        final int tableIndex = match >> 12;
        Uri insertId = null;
        // Row id returned by SQLiteDatabase.insert, which is -1 when the row could not be written.
        // That value is appended as it is, so a failed insert comes back as a URI ending in /-1
        // and still triggers notification.
        long id = -1;
        
        Ln.d("insert: uri=%s, match is %s", uri, match);

        switch (match) {

        case ROUTE_VEHICLE_STATUS:
	        // Null is passed as the null-column hack, so an empty values set cannot be written;
	        // SQLiteDatabase.insert then reports the error as -1 instead of throwing.
	        id = db.insert(TABLE_NAMES[tableIndex], null, values);
		    // withAppendedId adds the row id as a last path segment: vehicleStatus with id 5 gives
		    // vehicleStatus/5. That URI is not a registered route here, so handing it back to this
		    // provider throws UnsupportedOperationException.
		    insertId = ContentUris.withAppendedId(uri, id);
	    	break;
	    	
	    case ROUTE_LIVE_TRACKING:
	        id = db.insert(TABLE_NAMES[tableIndex], null, values);
		    insertId = ContentUris.withAppendedId(uri, id);
	    	break;
	    	
	    case ROUTE_KEYFOB_COMMAND_STATUS:
	        id = db.insert(TABLE_NAMES[tableIndex], null, values);
		    insertId = ContentUris.withAppendedId(uri, id);
	    	break;
	    	
	    case ROUTE_BLUETOOTH_PAIRED_DEVICE:
	        id = db.insert(TABLE_NAMES[tableIndex], null, values);
            // For paired devices the returned URI, such as bluetoothPairedDevices/12, does match
            // the item route, which query answers by comparing the last segment with _id.
            insertId = ContentUris.withAppendedId(uri, id);
	        break;

        case ROUTE_VEHICLE_LOCATION:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            uriSet.add(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI);
            break;

        case ROUTE_RECENT_TRIP:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;

        case ROUTE_ALERT:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;

        case ROUTE_DTC:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;

        case ROUTE_VEHICLE:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
            
        case ROUTE_OBU:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            uriSet.add(DelphiObuContent.ObuVehicleContent.CONTENT_URI);
            break;
            
        case ROUTE_USER:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;

        case ROUTE_DATA_MASK:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_GEO_FENCE:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_KEYLESS_PAIRING:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
            
        case ROUTE_USER_CONFIGURATION:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
            
        case ROUTE_AUTHORIZATION_DEVICE_RECORD:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
            
        case ROUTE_RECENT_TRIP_VEHICLE_LOCATION:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
            
        case ROUTE_KEYFOB_SUPPORTED_COMMANDS:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
            
        case ROUTE_SNAPSHOT_REQUEST:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
            
        case ROUTE_VEHICLE_REFERENCE:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            // Inserting a vehicleReference notifies both views built on it, so cursors watching
            // either one reload with the new link.
            uriSet.add(DelphiObuContent.UserObuVehicleContent.CONTENT_URI);
            // from the user's point of view, the two tables VehicleReference and UserVehicleInfo are one table:
            uriSet.add(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI);
        	break;          

        case ROUTE_USER_PROFILE_INFO:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
        	break;
        	
        case ROUTE_ALERT_CONFIGURATION:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;

        case ROUTE_ALERT_CATALOG:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;

        case ROUTE_ALERT_TYPE:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;

        case ROUTE_ALERT_CONFIG_TYPE:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
       
        case ROUTE_VEHICLE_ALERT_CONFIGURATION:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
        	break;
        	
        case ROUTE_VEHICLE_ALERT_CONFIGURATION_SETTING:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
        	break;
        	
        // Unlike delete, which leaves this table untouched, insert writes the row and returns its
        // URI.
        case ROUTE_VEHICLE_ALERT_CONFIGURATION_NOTIFICATION:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
        	break;
        
        case ROUTE_ADDRESS_SEARCH_RESULTS:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
        	break;
        // Breadcrumbs are added only through the base route; the item route has no case here. The
        // values must carry vehicle_id, trip_start_time, trip_end_time, date_observed, latitude
        // and longitude, because the temporary table declares them NOT NULL, and a missing one
        // makes insert return -1.
        case ROUTE_TRIP_BREADCRUMBS:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_HOTSPOT_CONFIG:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_OBU_TYPE:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
            
        case ROUTE_HOTSPOT_CONNECTED_DEVICE:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_OBU_TYPE_PROPERTIES:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_DTC_DEFINITION:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            // A new definition changes what a dtc query shows through its join with dtcDefinition,
            // so the DTC URI is notified too. bulkInsert and update on this route do the same.
            uriSet.add(DelphiObuContent.DTCContent.CONTENT_URI);
            break;
        case ROUTE_DTC_CATALOG:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
            
        case ROUTE_VEHICLE_STATIC_MAP:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_VEHICLE_ADDRESS:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            uriSet.add(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI);
            break;
        case ROUTE_REPORT_CONFIGURATION:
        	id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_ECO_DRIVE:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_ECO_DRIVE_CATEGORY:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_ECO_DRIVE_SCORE:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_ECO_DRIVE_TRIP:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_ECO_DRIVE_TRIP_CATEGORY:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case ROUTE_ECO_DRIVE_CATEGORY_TYPE:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case 200704:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        case 204800:
            id = db.insert(TABLE_NAMES[tableIndex], null, values);
            insertId = ContentUris.withAppendedId(uri, id);
            break;
        // Join routes, the paired-device item route, the breadcrumb item route and unknown URIs
        // land here before any write or notification happens.
        default:
            throw new UnsupportedOperationException("operation not supported for this uri: " + uri);
        }
        
        // notify observers in any case
        uriSet.add(uri);
        
        // Same hand-off as in delete. Under applyBatch, the returned URI reaches the caller
        // through the ContentProviderResult while its notification waits for onEndTransaction.
        if (!applyingBatch) {
            urisToNotify.set(new HashSet<Uri>(uriSet));
            onEndTransaction();
        } else {
            Set<Uri> uriCompleteSet = urisToNotify.get();
            uriCompleteSet.addAll(uriSet);
            urisToNotify.set(new HashSet<Uri>(uriCompleteSet));
        }
        
        // Null is never returned from a matched route, since every case sets it before breaking.
        return insertId;
    }
    

    /**
     * Writes all rows in one transaction through one compiled statement per call, and only for the
     * routes listed below. Every other route throws, including tables that insert accepts, such as
     * vehicle or user; the ContentProvider default of one insert per row is not used.
     * Notifications go out directly after the transaction ends and do not consult the batch flag,
     * so a bulk insert run inside applyBatch notifies at once.
     */
    @Override
    public int bulkInsert(Uri bulkInsertUri, ContentValues[] values) {
        
        final int match = sURIMatcher.match(bulkInsertUri);
        final Set<Uri> uriSet = new HashSet<Uri>();
        
        final SQLiteDatabase db = getDatabase();

        // Logged before the transaction begins, so a route that later throws is still recorded
        // with its number.
        Ln.d("bulkInsert: uri=%s, match is %s", bulkInsertUri, match);
        
        // we need a transaction for all these operations
        db.beginTransaction();

        // Every case that finishes normally assigns it, and the default throws, so the return
        // below always has a value.
        int numberInserted;
        try {
            switch (match) {

            case ROUTE_BLUETOOTH_PAIRED_DEVICE:
                // The INSERT text is compiled once and reused for every row, which avoids parsing
                // the SQL per row. bindValuesInBulkInsert fills the statement's placeholders from
                // one ContentValues.
                final SQLiteStatement insertBluetoothPairedDeviceRecord = db
                        .compileStatement(BluetoothPairedDeviceContent.getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    BluetoothPairedDeviceContent.bindValuesInBulkInsert(
                            insertBluetoothPairedDeviceRecord, value);
                    // A throw from execute, for example on a constraint, leaves the loop before
                    // setTransactionSuccessful. The endTransaction in the finally then rolls back
                    // every row of this call, and nothing is notified.
                    insertBluetoothPairedDeviceRecord.execute();
                    // clearBindings resets every placeholder to null after each row, so a column
                    // the next ContentValues leaves out is written as null instead of keeping the
                    // previous row's value.
                    insertBluetoothPairedDeviceRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertBluetoothPairedDeviceRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                // This is the length of the input, not a count from SQLite; each row executed
                // without a throw, so the two agree. An empty array commits nothing, returns 0 and
                // still notifies; a null array throws NullPointerException in the loop.
                numberInserted = values.length;
                break;

            case ROUTE_RECENT_TRIP:
                final SQLiteStatement insertRecentTripRecord = db
                        .compileStatement(RecentTripContent.getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    RecentTripContent.bindValuesInBulkInsert(insertRecentTripRecord, value);
                    insertRecentTripRecord.execute();
                    insertRecentTripRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertRecentTripRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;

            case ROUTE_ALERT:
                final SQLiteStatement insertAlertRecord = db.compileStatement(AlertContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    AlertContent.bindValuesInBulkInsert(insertAlertRecord, value);
                    insertAlertRecord.execute();
                    insertAlertRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertAlertRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
                
            case ROUTE_DTC:
                final SQLiteStatement insertDTCRecord = db.compileStatement(DTCContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    DTCContent.bindValuesInBulkInsert(insertDTCRecord, value);
                    insertDTCRecord.execute();
                    insertDTCRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertDTCRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;

            case ROUTE_DATA_MASK:
                final SQLiteStatement insertDataMaskRecord = db.compileStatement(DataMaskContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    DataMaskContent.bindValuesInBulkInsert(insertDataMaskRecord, value);
                    insertDataMaskRecord.execute();
                    insertDataMaskRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertDataMaskRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;

            case ROUTE_GEO_FENCE:
                final SQLiteStatement insertGeofenceRecord = db.compileStatement(GeofenceContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    GeofenceContent.bindValuesInBulkInsert(insertGeofenceRecord, value);
                    insertGeofenceRecord.execute();
                    insertGeofenceRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertGeofenceRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;

            case ROUTE_KEYLESS_PAIRING:
                final SQLiteStatement insertKeylessPairRecord = db.compileStatement(KeylessRidePairContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    KeylessRidePairContent.bindValuesInBulkInsert(insertKeylessPairRecord, value);
                    insertKeylessPairRecord.execute();
                    insertKeylessPairRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertKeylessPairRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
                
            case ROUTE_RECENT_TRIP_VEHICLE_LOCATION:
                final SQLiteStatement insertRecentTripVehicleLocationRecord = db.compileStatement(RecentTripVehicleLocationContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    RecentTripVehicleLocationContent.bindValuesInBulkInsert(insertRecentTripVehicleLocationRecord, value);
                    insertRecentTripVehicleLocationRecord.execute();
                    insertRecentTripVehicleLocationRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertRecentTripVehicleLocationRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
                
            case ROUTE_KEYFOB_SUPPORTED_COMMANDS:
                final SQLiteStatement insertKeyfobSupportedCommandsRecord = db.compileStatement(KeyfobSupportedCommandsContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    KeyfobSupportedCommandsContent.bindValuesInBulkInsert(insertKeyfobSupportedCommandsRecord, value);
                    insertKeyfobSupportedCommandsRecord.execute();
                    insertKeyfobSupportedCommandsRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertKeyfobSupportedCommandsRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
                
            case ROUTE_ALERT_TYPE:
                final SQLiteStatement insertAlertTypeRecord = db.compileStatement(AlertTypeContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    AlertTypeContent.bindValuesInBulkInsert(insertAlertTypeRecord, value);
                    insertAlertTypeRecord.execute();
                    insertAlertTypeRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertAlertTypeRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
                
            case ROUTE_ALERT_CONFIG_TYPE:
                final SQLiteStatement insertAlertConfigTypeRecord = db.compileStatement(AlertConfigTypeContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    AlertConfigTypeContent.bindValuesInBulkInsert(insertAlertConfigTypeRecord, value);
                    insertAlertConfigTypeRecord.execute();
                    insertAlertConfigTypeRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertAlertConfigTypeRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
                
            case ROUTE_VEHICLE_ALERT_CONFIGURATION:
                final SQLiteStatement insertVehicleAlertConfigurationRecord = db.compileStatement(VehicleAlertConfigurationContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    VehicleAlertConfigurationContent.bindValuesInBulkInsert(insertVehicleAlertConfigurationRecord, value);
                    insertVehicleAlertConfigurationRecord.execute();
                    insertVehicleAlertConfigurationRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertVehicleAlertConfigurationRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
                
            case ROUTE_VEHICLE_ALERT_CONFIGURATION_SETTING:
                final SQLiteStatement insertVehicleAlertConfigurationSettingRecord = db.compileStatement(VehicleAlertConfigurationSettingContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    VehicleAlertConfigurationSettingContent.bindValuesInBulkInsert(insertVehicleAlertConfigurationSettingRecord, value);
                    insertVehicleAlertConfigurationSettingRecord.execute();
                    insertVehicleAlertConfigurationSettingRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertVehicleAlertConfigurationSettingRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
                
            case ROUTE_VEHICLE_ALERT_CONFIGURATION_NOTIFICATION:
                final SQLiteStatement insertVehicleAlertConfigurationNotificationRecord = db.compileStatement(VehicleAlertConfigurationNotificationContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    VehicleAlertConfigurationNotificationContent.bindValuesInBulkInsert(insertVehicleAlertConfigurationNotificationRecord, value);
                    insertVehicleAlertConfigurationNotificationRecord.execute();
                    insertVehicleAlertConfigurationNotificationRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertVehicleAlertConfigurationNotificationRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;

            case ROUTE_HOTSPOT_CONNECTED_DEVICE:
                final SQLiteStatement insertHotspotClientRecord = db.compileStatement(HotspotClientsContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    HotspotClientsContent.bindValuesInBulkInsert(insertHotspotClientRecord, value);
                    insertHotspotClientRecord.execute();
                    insertHotspotClientRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertHotspotClientRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
            case ROUTE_OBU_TYPE_PROPERTIES:
                final SQLiteStatement insertObuTypePropertyRecord = db.compileStatement(ObuTypePropertiesContent
                        .getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                    ObuTypePropertiesContent.bindValuesInBulkInsert(insertObuTypePropertyRecord, value);
                    insertObuTypePropertyRecord.execute();
                    insertObuTypePropertyRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertObuTypePropertyRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                break;
            
            case ROUTE_DTC_DEFINITION:
                final SQLiteStatement insertDTCDefinitionRecord = db.compileStatement(DTCDefinitionContent.getBulkInsertString());

                for (ContentValues value : values) {
                    // This binds the values in the value parameter to the
                    // SQLiteStatement
                	DTCDefinitionContent.bindValuesInBulkInsert(insertDTCDefinitionRecord, value);
                	insertDTCDefinitionRecord.execute();
                	insertDTCDefinitionRecord.clearBindings();
                }

                // Close the SQLiteStatement to preserve system resources
                insertDTCDefinitionRecord.close();

                // Mark the transaction as successful
                db.setTransactionSuccessful();

                numberInserted = values.length;
                // Added because dtc reads join dtcDefinition, so new definitions change what DTC
                // cursors show.
                uriSet.add(DelphiObuContent.DTCContent.CONTENT_URI);
                break;
                
                
            // Thrown inside the try, so the finally still ends the transaction; with no success
            // mark it rolls back, though nothing was written.
            default:
                throw new UnsupportedOperationException("operation not supported for this uri: " + bulkInsertUri);
            }
        } finally {
            // Commits if the case called setTransactionSuccessful, and otherwise rolls back.
            db.endTransaction();
        }
        
        uriSet.add(bulkInsertUri);
        
        // notify observers when bulk insert is finished
    	for (Uri uri : uriSet) {
            // Sent only after a commit, because a throw above skips this loop. The set holds the
            // request URI, plus the DTC URI for dtcDefinition rows.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        
        // Logs only the request URI, even when the loop above also notified the DTC URI.
        Ln.d("notifyChange: uri=%s", bulkInsertUri);
        return numberInserted;
    }

    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        final int match = sURIMatcher.match(uri);
        final SQLiteDatabase db = getDatabase();
        final int tableIndex = match >> 12;
        // Stays null only on an unmatched route, which throws before it is returned.
        Cursor c = null;
        // Identifier for a row.
        String id = null;
        // theSelecton and theSelectionArgs are used only by the paired-device item route, in place
        // of the caller's selection.
        String theSelecton = null;
        String[] theSelectionArgs = null;

        // Taken from a limit query parameter on the URI: alert?limit=20 gives "20", and the
        // matcher ignores the query string when routing. It is null when absent, which means no
        // limit, and only the recentTrip, alert and dtc cases pass it on.
        String limit = uri.getQueryParameter("limit");
        
        Ln.d("query: uri=%s, match is %s", uri, match);
        
        switch (match) {
        case ROUTE_VEHICLE_STATUS:
        	// Plain routes pass projection, selection, arguments and sort order through unchanged,
        	// with no grouping. A null projection returns every column, and a null sort order
        	// leaves the row order to SQLite.
        	c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;

        case ROUTE_LIVE_TRACKING:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;

        case ROUTE_KEYFOB_COMMAND_STATUS:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_BLUETOOTH_PAIRED_DEVICE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;

        case ROUTE_BLUETOOTH_PAIRED_DEVICE_ID:
            // Extract the id from the URI
            id = uri.getLastPathSegment();

            // The caller's selection and arguments are dropped on this route, and only the id in
            // the path selects. For bluetoothPairedDevices/7 this gives _id = 7, bound as an
            // argument rather than pasted into the SQL.
            theSelecton = "(_id = ?)";
            theSelectionArgs = new String[] { id };

            // Query using the record ID
            c = db.query(TABLE_NAMES[tableIndex], projection, theSelecton, theSelectionArgs, 
            		null, null, sortOrder);
            break;

        case ROUTE_VEHICLE_LOCATION:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;

        case ROUTE_RECENT_TRIP:
            // Only this case, alert and dtc accept the limit parameter; other routes ignore it and
            // return every matching row.
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder, limit);
            break;

        case ROUTE_ALERT:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder, limit);
            break;

        case ROUTE_DTC:
            // dtc reads go through the dtc/dtcDefinition LEFT JOIN built in buildSimpleSelection,
            // so each code row carries its definition's title, and a code with no definition still
            // comes back with a null title. The caller's selection is added on top, while delete
            // and update on dtc work on the plain table.
            SelectionBuilder selectionBuilder = buildSimpleSelection(uri);
            c = selectionBuilder.where(selection, selectionArgs).query(db,
                    projection, sortOrder, null, null, limit);
            break;

        case ROUTE_VEHICLE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_OBU:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_USER:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;

        case ROUTE_DATA_MASK:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_GEO_FENCE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;

        case ROUTE_USER_VEHICLE:
            // Slot 13 joins user to vehicle through vehicleReference with LEFT JOINs. Each user
            // appears once per referenced vehicle, or once with null vehicle columns when they
            // have none.
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            // make sure that potential listeners are getting notified for VEHICLE reference 
            // CONTENT_URI:
            c.setNotificationUri(getContext().getContentResolver(), VehicleReferenceContent.CONTENT_URI);

            break;
            
        case ROUTE_KEYLESS_PAIRING:
        	c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_USER_CONFIGURATION:
        	c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
        
        case ROUTE_AUTHORIZATION_DEVICE_RECORD:
        	c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_RECENT_TRIP_VEHICLE_LOCATION:
        	c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
        	break;
        	
        case ROUTE_KEYFOB_SUPPORTED_COMMANDS:
        	c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
        	break;

        case ROUTE_SNAPSHOT_REQUEST:
        	c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
        	break;
        	
        case ROUTE_VEHICLE_REFERENCE:
        	c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
        	break;
        	
        case ROUTE_USER_PROFILE_INFO:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
        	break;
        	
            
        case ROUTE_ALERT_CONFIGURATION:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;

        case ROUTE_OBU_VEHICLE:
            // Slot 23 joins each obu to the vehicle whose configuredObuId points at it, and to the
            // obuType row that matches both typeId and typeVersion. A type that matches on typeId
            // alone is not joined, and its columns come back null.
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            // make sure that potential listeners are getting notified for OBU CONTENT_URI:
            c.setNotificationUri(getContext().getContentResolver(), ObuContent.CONTENT_URI);
            break;

        case ROUTE_ALERT_CATALOG:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;

        case ROUTE_ALERT_TYPE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;

        case ROUTE_ALERT_CONFIG_TYPE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_VEHICLE_ALERT_CONFIGURATION:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_VEHICLE_ALERT_CONFIGURATION_SETTING:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_VEHICLE_ALERT_CONFIGURATION_NOTIFICATION:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_ADDRESS_SEARCH_RESULTS:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection, 
            		selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_TRIP_BREADCRUMBS:
        {
            // buildSimpleSelection names trip_breadcrumb_location as the table with no conditions
            // of its own. On this base route the caller's selection alone picks the rows, and with
            // none every breadcrumb is returned.
            SelectionBuilder sb = buildSimpleSelection(uri);
            // As delete and update do, query adds the caller's selection on top of any conditions
            // the URI supplies.
            c = sb.where(selection, selectionArgs).query(db, projection, sortOrder);
            break;
        }
        case ROUTE_TRIP_BREADCRUMB_ID:
        {
            SelectionBuilder sb = buildSimpleSelection(uri);
            // On the item route the builder already holds the vehicle, start and end conditions
            // taken from the path, and the caller's selection can only narrow that trip further.
            c = sb.where(selection, selectionArgs).query(db, projection, sortOrder);
            break;
        }
        case ROUTE_HOTSPOT_CONFIG:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_OBU_TYPE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_HOTSPOT_CONNECTED_DEVICE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_OBU_TYPE_PROPERTIES:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_OBU_OBUTYPE_PROPERTIES:
            // The join text of slot 36 becomes the FROM clause. Because it is a LEFT JOIN, an obu
            // without a properties row still appears with null property columns. A column name
            // present in both tables must be written with its table prefix in the projection or
            // selection, since this route does no column mapping.
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_DTC_DEFINITION:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
            
        case ROUTE_DTC_CATALOG:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        
        case ROUTE_USER_VEHICLE_LOCATION:
            // Slot 39 joins user through vehicleReference to vehicle, vehicleLocation and
            // vehicleAddress, all with LEFT JOINs. A user with no vehicle yields one row full of
            // nulls, and a user with two vehicles yields two rows.
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_VEHICLE_STATIC_MAP:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_VEHICLE_ADDRESS:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_REPORT_CONFIGURATION:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_ECO_DRIVE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_ECO_DRIVE_CATEGORY:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break; 
        case ROUTE_ECO_DRIVE_SCORE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_ECO_DRIVE_TRIP_CATEGORY:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_ECO_DRIVE_TRIP:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case ROUTE_ECO_DRIVE_CATEGORY_TYPE:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case 200704:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case 204800:
            c = db.query(TABLE_NAMES[tableIndex], projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
            
        default:
            throw new UnsupportedOperationException("operation not supported for this uri: " + uri);
        }

        // isTemporary() returns false unless a subclass changes it, so every cursor is set here to
        // watch the request URI. For the two join routes, this call comes after theirs above, and
        // the URI set last is the one the cursor watches.
        if ((null != c) && !isTemporary()) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        
        return c;
    }

    /**
     * Updates the matched table with the caller's selection and returns the number of rows
     * changed. The breadcrumb routes add the URI's conditions, and the join routes throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final boolean applyingBatch = applyingBatch();
        final Set<Uri> uriSet = new HashSet<Uri>();
        final int match = sURIMatcher.match(uri);
        final SQLiteDatabase db = getDatabase();
        final int tableIndex = match >> 12;
        // Every matched case assigns the count of changed rows from its update, so -1 never comes
        // back from a matched route.
        int result = -1;

        Ln.d("update: uri=%s, match is %s", uri, match);

        switch (match) {

        // Each table route hands values, selection and arguments unchanged to
        // SQLiteDatabase.update. A null selection changes every row of the table, and an empty or
        // null values set makes update throw IllegalArgumentException before touching the table.
        case ROUTE_VEHICLE_STATUS:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
	        break;
	        
        case ROUTE_LIVE_TRACKING:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
	        break;
	        
        case ROUTE_KEYFOB_COMMAND_STATUS:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
	        break;
	        
        case ROUTE_BLUETOOTH_PAIRED_DEVICE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;

        case ROUTE_VEHICLE_LOCATION:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            // A changed vehicleLocation row also notifies the UserVehicleInfoLocationContent URI,
            // as in insert and delete.
            uriSet.add(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI);
            break;

        case ROUTE_RECENT_TRIP:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;

        case ROUTE_ALERT:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;

        case ROUTE_DTC:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;

        case ROUTE_VEHICLE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
            
        case ROUTE_OBU:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            uriSet.add(DelphiObuContent.ObuVehicleContent.CONTENT_URI);
            break;
            
        case ROUTE_USER:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;

        case ROUTE_DATA_MASK:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
            
        case ROUTE_GEO_FENCE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
      
        case ROUTE_KEYLESS_PAIRING:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
            
        case ROUTE_USER_CONFIGURATION:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        
        case ROUTE_AUTHORIZATION_DEVICE_RECORD:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
            
        case ROUTE_RECENT_TRIP_VEHICLE_LOCATION:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
        	break;
        	
        case ROUTE_KEYFOB_SUPPORTED_COMMANDS:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
        	break;
        	
        case ROUTE_SNAPSHOT_REQUEST:
			result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
        	break;
        	
        case ROUTE_VEHICLE_REFERENCE:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            // Updating a link between user and vehicle notifies both views built on
            // vehicleReference, as insert and delete do.
            uriSet.add(DelphiObuContent.UserObuVehicleContent.CONTENT_URI);
            // from the user's point of view, the two tables VehicleReference and UserVehicleInfo are one table:
            uriSet.add(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI);
        	break;          

        case ROUTE_USER_PROFILE_INFO:
        	result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
        	break;
        	
        case ROUTE_ALERT_CONFIGURATION:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;

        case ROUTE_ALERT_CATALOG:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;

        case ROUTE_ALERT_TYPE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;

        case ROUTE_ALERT_CONFIG_TYPE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;

        case ROUTE_VEHICLE_ALERT_CONFIGURATION:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
                break;
            case ROUTE_VEHICLE_ALERT_CONFIGURATION_SETTING:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
                break;
            case ROUTE_VEHICLE_ALERT_CONFIGURATION_NOTIFICATION:
            // Unlike delete, update does change rows of this table and reports their count.
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
                break;
        case ROUTE_ADDRESS_SEARCH_RESULTS:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case ROUTE_TRIP_BREADCRUMBS:
        {
            SelectionBuilder sb = buildSimpleSelection(uri);
            // As with delete, the caller's selection is added to the conditions the URI supplies:
            // on the item route only the rows of that one trip are candidates.
            result = sb.where(selection, selectionArgs).update(db, values);
            break;
        }
        case ROUTE_TRIP_BREADCRUMB_ID:
        {
            SelectionBuilder sb = buildSimpleSelection(uri);
            // On the item route, the values are written only to rows of the one trip named in the
            // path, narrowed further by any caller selection.
            result = sb.where(selection, selectionArgs).update(db, values);
            break;
        }
        case ROUTE_HOTSPOT_CONFIG:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
            
        case ROUTE_OBU_TYPE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;    
        case ROUTE_HOTSPOT_CONNECTED_DEVICE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break; 
        case ROUTE_OBU_TYPE_PROPERTIES:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break; 
            
        case ROUTE_DTC_DEFINITION:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            // Changed definitions alter the titles shown by the dtc join, so the DTC URI is
            // notified along with this one.
            uriSet.add(DelphiObuContent.DTCContent.CONTENT_URI);
            break; 
        case ROUTE_DTC_CATALOG:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break; 
            
        case ROUTE_VEHICLE_STATIC_MAP:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case ROUTE_VEHICLE_ADDRESS:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            uriSet.add(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI);
            break;
        case ROUTE_REPORT_CONFIGURATION:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_CATEGORY:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_SCORE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_TRIP_CATEGORY:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_TRIP:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case ROUTE_ECO_DRIVE_CATEGORY_TYPE:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case 200704:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        case 204800:
            result = db.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
            break;
        default:
            // The join routes and the paired-device item route reach this branch; no row is
            // changed and nothing is notified.
            throw new UnsupportedOperationException("operation not supported for this uri: " + uri);
        }

        // notify observers in any case
        uriSet.add(uri);
        
        // Same hand-off as in delete and insert: notify now outside a batch, or merge into the
        // batch's set and wait for applyBatch to finish.
        if (!applyingBatch) {
            urisToNotify.set(new HashSet<Uri>(uriSet));
            onEndTransaction();
        } else {
            Set<Uri> uriCompleteSet = urisToNotify.get();
            uriCompleteSet.addAll(uriSet);
            urisToNotify.set(new HashSet<Uri>(uriCompleteSet));
        }
        
        return result;
    }

    /**
     * Runs every operation against this provider inside one database transaction, so either all of
     * them commit or, on any throw, all roll back. Each operation.apply calls back into insert,
     * update, delete or query on this thread, where the batch flag diverts notifications into the
     * shared set. results is passed in so later operations can use back-references to earlier
     * results, such as the id of a row inserted by the first operation.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
       
        final SQLiteDatabase db = getDatabase();
        Ln.d("applyBatch: begin transaction");
        // The per-operation methods get the same SQLiteDatabase object from getDatabase, so their
        // statements run inside this transaction.
        db.beginTransaction();

        try {
            // Reset before the flag is turned on, so the batch never merges into URIs left over
            // from an earlier call on this thread.
            urisToNotify.set(new HashSet<Uri>());

            mApplyingBatch.set(true);
            
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                ContentProviderOperation operation = operations.get(i);
                // An OperationApplicationException, such as one from an expected count that does
                // not match, or any runtime exception leaves the loop before
                // setTransactionSuccessful, and the whole batch rolls back.
                results[i] = operation.apply(this, results, i);
            }

            // Reached only when every operation returned, which makes endTransaction commit.
            db.setTransactionSuccessful();
            Ln.d("applyBatch: success");

            return results;
        } finally {
            // The finally runs on success and on failure alike. The flag goes back to false, the
            // transaction commits or rolls back, and the URIs collected up to that point are
            // notified in either case.
            mApplyingBatch.set(false);
            db.endTransaction();
            Ln.d("applyBatch: end transaction");
            onEndTransaction();
        }
    }

    /**
     * Notify URIS collected while the transaction was active.
     */
    protected void onEndTransaction() {
        // After the transaction is finished notify of the changes of all affected URI's.
        // Notifying is not done in the operations but deferred until the transaction is finished
        for (Uri uri : urisToNotify.get()) {
            // Walks this thread's set, so it throws NullPointerException on a thread that never
            // stored one; every caller in this class stores one first. Each URI is notified once
            // with no observer to skip, because the set has already merged duplicates from several
            // cases.
            getContext().getContentResolver().notifyChange(uri, null);
            Ln.d("notifyChange: uri=%s", uri);
        }
    }
    
    /**
     * Returns a SelectionBuilder whose table and WHERE clause are determined
     * by the given URI.
     * 
     * @param uri The content://... URI of a item.
     * @return A SelectionBuilder for the URI.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        // Matches the URI again instead of taking the route number from its caller. Only dtc, the
        // breadcrumb base route and the breadcrumb item route are handled, and any other URI
        // throws.
        final int match = sURIMatcher.match(uri);
        switch (match) {
            // Used only by query; delete and update on dtc use the plain table through
            // TABLE_NAMES.
            case ROUTE_DTC: {
                // since we have a SELECT with multiple entities, we need to make it clear which tables we need.
                return builder.table("dtc LEFT JOIN dtcDefinition ON dtc.code = dtcDefinition.code")
                        .mapToTable("_id", "dtc")
                        .mapToTable("code", "dtc")
                        .mapToTable("title", "dtcDefinition");
            }
            // Carries no conditions of its own, so the calling method's selection decides the
            // rows; with none, every breadcrumb row is chosen.
            case ROUTE_TRIP_BREADCRUMBS: {
                return builder.table("trip_breadcrumb_location");
            }
            case ROUTE_TRIP_BREADCRUMB_ID: {
                // The three values come from the item URI's path and each becomes its own where
                // term, bound as an argument. The start and end arrive as strings, but their
                // columns are declared INTEGER, so SQLite's column affinity turns numeric text
                // such as 100 into a number before comparing, and non-numeric text matches no row.
                String vehicleId = TripBreadcrumbLocation.getVehicleId(uri);
                String tripStartTime = TripBreadcrumbLocation.getStartTime(uri);
                String tripEndTime = TripBreadcrumbLocation.getEndTime(uri);
                return builder.table("trip_breadcrumb_location")
                    .where("vehicle_id=?", vehicleId)
                    .where("trip_start_time=?", tripStartTime)
                    .where("trip_end_time=?", tripEndTime);
            }
            default: {
                throw new UnsupportedOperationException("operation not supported for this uri: " + uri);
            }
            
        }
    }

    /**
     * Owns schema creation and upgrades for every table, leaving each table's SQL to the
     * createTable or upgradeTable of its content class. It writes the SQL of the temporary
     * breadcrumb table itself.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Application context, kept for the LoginActivity call at the end of onUpgrade.
         */
        private Context context;

        /**
         * Creates a new instance of DatabaseHelper
         */
        DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                       int databaseVersion) {
            // getApplicationContext is used both for the helper and for the stored field, so the
            // helper never holds a shorter-lived context.
            super(context.getApplicationContext(), databaseName, factory, databaseVersion);
            this.context = context.getApplicationContext();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the file has no schema version yet, and it
            // runs inside a transaction the helper opens. A throw from any createTable leaves the
            // file without a schema, and the next open tries again from the start.
            Ln.d("Creating database");

            Ln.d ("VehicleStatusContent | createTable start");
            // Tables are created in this order. Foreign keys are not switched on until onOpen,
            // which runs after this method, so the order is not checked against references while
            // creating.
            VehicleStatusContent.createTable(db);
            Ln.d ("VehicleStatusContent | createTable end");
            
            Ln.d ("LiveTrackingContent | createTable start");
            LiveTrackingContent.createTable(db);
            Ln.d ("LiveTrackingContent | createTable end");
            
            Ln.d ("KeyfobCommandContent | createTable start");
            KeyfobCommandContent.createTable(db);
            Ln.d ("KeyfobCommandContent | createTable end");

            Ln.d ("BluetoothPairedDeviceContent | createTable start");
            BluetoothPairedDeviceContent.createTable(db);
            Ln.d("BluetoothPairedDeviceContent | createTable end");

            Ln.d ("VehicleLocationContent | createTable start");
            VehicleLocationContent.createTable(db);
            Ln.d("VehicleLocationContent | createTable end");

            Ln.d ("RecentTripContent | createTable start");
            RecentTripContent.createTable(db);
            Ln.d("RecentTripContent | createTable end");

            Ln.d ("RecentTripVehicleLocationContent | createTable start");
            RecentTripVehicleLocationContent.createTable(db);
            Ln.d("RecentTripVehicleLocationContent | createTable end");
            
            Ln.d ("AlertContent | createTable start");
            AlertContent.createTable(db);
            Ln.d("AlertContent | createTable end");
            
            Ln.d ("DTCContent | createTable start");
            DTCContent.createTable(db);
            Ln.d("DTCContent | createTable end");
            
            Ln.d ("VehicleContent | createTable start");
            VehicleContent.createTable(db);
            Ln.d("VehicleContent | createTable end");
            
            Ln.d ("ObuContent | createTable start");
            ObuContent.createTable(db);
            Ln.d("ObuContent | createTable end");
            
            Ln.d ("UserContent | createTable start");
            UserContent.createTable(db);
            Ln.d("UserContent | createTable end");

            Ln.d ("DataMaskContent | createTable start");
            DataMaskContent.createTable(db);
            Ln.d ("DataMaskContent | createTable end");
            
            Ln.d ("GeofenceContent | createTable start");
            GeofenceContent.createTable(db);
            Ln.d ("GeofenceContent | createTable end");
            
            Ln.d ("KeylessRidePairContent | createTable start");
            KeylessRidePairContent.createTable(db);
            Ln.d ("KeylessRidePairContent | createTable end");
            
            Ln.d ("UserConfigurationContent | createTable start");
            UserConfigurationContent.createTable(db);
            Ln.d ("UserConfigurationContent | createTable end");
            
            Ln.d ("AuthorizationDeviceRecordContent | createTable start");
            AuthorizationDeviceRecordContent.createTable(db);
            Ln.d ("AuthorizationDeviceRecordContent | createTable end");
            
            Ln.d ("KeyfobSupportedCommandsContent | createTable start");
            KeyfobSupportedCommandsContent.createTable(db);
            Ln.d ("KeyfobSupportedCommandsContent | createTable end");
            
            Ln.d ("SnapshotRequestContent | createTable start");
            SnapshotRequestContent.createTable(db);
            Ln.d ("SnapshotRequestContent | createTable end");
            
            Ln.d ("VehicleReferenceContent | createTable start");
            VehicleReferenceContent.createTable(db);
            Ln.d ("VehicleReferenceContent | createTable end");
            
            Ln.d ("UserProfileInfoContent | createTable start");
            UserProfileInfoContent.createTable(db);
            Ln.d ("UserProfileInfoContent | createTable end");
            
            Ln.d ("AlertConfigurationContent | createTable start");
            AlertConfigurationContent.createTable(db);
            Ln.d ("AlertConfigurationContent | createTable end");
            
            Ln.d ("AlertCatalogContent | createTable start");
            AlertCatalogContent.createTable(db);
            Ln.d ("AlertCatalogContent | createTable end");
            
            Ln.d ("AlertTypeContent | createTable start");
            AlertTypeContent.createTable(db);
            Ln.d ("AlertTypeContent | createTable end");
            
            Ln.d ("AlertTypeConfigContent | createTable start");
            AlertConfigTypeContent.createTable(db);
            Ln.d ("AlertTypeConfigContent | createTable end");
            
            Ln.d ("VehicleAlertConfigurationContent | createTable start");
            VehicleAlertConfigurationContent.createTable(db);
            Ln.d ("VehicleAlertConfigurationContent | createTable end");
            
            Ln.d ("VehicleAlertConfigurationSettingContent | createTable start");
            VehicleAlertConfigurationSettingContent.createTable(db);
            Ln.d ("VehicleAlertConfigurationSettingContent | createTable end");
            
            Ln.d ("VehicleAlertConfigurationNotificationContent | createTable start");
            VehicleAlertConfigurationNotificationContent.createTable(db);
            Ln.d ("VehicleAlertConfigurationNotificationContent | createTable end");
            
            Ln.d ("AddressSearchResultsContent | createTable start");
            AddressSearchResultsContent.createTable(db);
            Ln.d ("AddressSearchResultsContent | createTable end");
            
            // A brand-new database gets the breadcrumb table on this connection here. When the
            // provider's onCreate makes the same call afterwards, IF NOT EXISTS finds the table
            // already there and does nothing.
            createTempTripBreadcrumbsTableIfNotExits(db);
            
            Ln.d ("HotspotConfigContent | createTable start");
            HotspotConfigContent.createTable(db);
            Ln.d ("HotspotConfigContent | createTable end");
            
            Ln.d ("ObuTypeContent | createTable start");
            ObuTypeContent.createTable(db);
            Ln.d ("ObuTypeContent | createTable end");
            
            Ln.d ("HotspotClientsContent | createTable start");
            HotspotClientsContent.createTable(db);
            Ln.d ("HotspotClientsContent | createTable end");
            
            Ln.d ("ObuTypePropertiesContent | createTable start");
            ObuTypePropertiesContent.createTable(db);
            Ln.d ("ObuTypePropertiesContent | createTable end");
            
            Ln.d ("DTCDefinitionContent | createTable start");
            DTCDefinitionContent.createTable(db);
            Ln.d ("DTCDefinitionContent | createTable end");
            
            Ln.d ("DTCCatalogContent | createTable start");
            DTCCatalogContent.createTable(db);
            Ln.d ("DTCCatalogContent | createTable end");
            
            Ln.d ("VehicleStaticMapContent | createTable start");
            VehicleStaticMapContent.createTable(db);
            Ln.d ("VehicleStaticMapContent | createTable end");
            
            Ln.d ("VehicleAddressContent | createTable start");
            VehicleAddressContent.createTable(db);
            Ln.d ("VehicleAddressContent | createTable end");
            
            Ln.d ("ReportConfigurationContent | createTable start");
            ReportConfigurationContent.createTable(db);
            Ln.d ("ReportConfigurationContent | createTable end");
            
            Ln.d ("EcoDriveContent | createTable start");
            EcoDriveContent.createTable(db);
            Ln.d ("EcoDriveContent | createTable end");
            
            Ln.d ("EcoDriveCategoryContent | createTable start");
            EcoDriveCategoryContent.createTable(db);
            Ln.d ("EcoDriveCategoryContent | createTable end");
            
            Ln.d ("EcoDriveScoreHistoryContent | createTable start");
            EcoDriveScoreHistoryContent.createTable(db);
            Ln.d ("EcoDriveScoreHistoryContent | createTable end");
            
            Ln.d ("EcoDriveTripContent | createTable start");
            EcoDriveTripContent.createTable(db);
            Ln.d ("EcoDriveTripContent | createTable end");
            
            Ln.d ("EcoDriveTripCategoryContent | createTable start");
            EcoDriveTripCategoryContent.createTable(db);
            Ln.d ("EcoDriveTripCategoryContent | createTable end");
            
            Ln.d ("EcoDriveCategoryTypeContent | createTable start");
            EcoDriveCategoryTypeContent.createTable(db);
            Ln.d ("EcoDriveCategoryTypeContent | createTable end");
            
          }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs once when the stored schema version is below the number passed to the
            // constructor, currently 8. Each content class receives both numbers, so it can decide
            // which changes to apply.
            Ln.i("Upgrading database - oldVersion: %s, newVersion: %s", 
					oldVersion, newVersion);

            Ln.d ("VehicleStatusContent | upgradeTable start");
            // Tables are upgraded in the same order as they are created. Everything runs inside
            // the transaction SQLiteOpenHelper holds, so one throw rolls back every table's
            // upgrade and leaves the old version number in place.
            VehicleStatusContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("VehicleStatusContent | upgradeTable end");
            
            Ln.d ("LiveTrackingContent | upgradeTable start");
            LiveTrackingContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("LiveTrackingContent | upgradeTable end");
            
            Ln.d ("KeyfobCommandContent | upgradeTable start");
            KeyfobCommandContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("KeyfobCommandContent | upgradeTable end");
            
            Ln.d ("BluetoothPairedDeviceContent | upgradeTable start");
            BluetoothPairedDeviceContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("BluetoothPairedDeviceContent | upgradeTable end");

            Ln.d ("VehicleLocationContent | upgradeTable start");
            VehicleLocationContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("VehicleLocationContent | upgradeTable end");

            Ln.d ("RecentTripContent | upgradeTable start");
            RecentTripContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("RecentTripContent | upgradeTable end");
            
            Ln.d ("RecentTripVehicleLocationContent | upgradeTable start");
            RecentTripVehicleLocationContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("RecentTripVehicleLocationContent | upgradeTable end");

            Ln.d ("AlertContent | upgradeTable start");
            AlertContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("AlertContent | upgradeTable end");

            Ln.d ("DTCContent | upgradeTable start");
            DTCContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("DTCContent | upgradeTable end");

            Ln.d ("VehicleContent | upgradeTable start");
            VehicleContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("VehicleContent | upgradeTable end");

            Ln.d ("ObuContent | upgradeTable start");
            ObuContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("ObuContent | upgradeTable end");
            
            Ln.d ("UserContent | upgradeTable start");
            UserContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("UserContent | upgradeTable end");

            Ln.d ("DataMaskContent | upgradeTable start");
            DataMaskContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("DataMaskContent | upgradeTable end");
            
            Ln.d ("GeofenceContent | upgradeTable start");
            GeofenceContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d("GeofenceContent | upgradeTable end");
            
            try {
            	// IF EXISTS already covers an absent table, so the catch only takes other SQL
            	// errors.
            	db.execSQL("DROP TABLE IF EXISTS geofencePoints");
            } catch (SQLException e) {
            	// ignored, the upgrade continues
            }

            Ln.d ("KeylessRidePairContent | upgradeTable start");
            KeylessRidePairContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("KeylessRidePairContent | upgradeTable end");
            
            Ln.d ("UserConfigurationContent | upgradeTable start");
            UserConfigurationContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("UserConfigurationContent | upgradeTable end");
            
            Ln.d ("AuthorizationDeviceRecordContent | upgradeTable start");
            AuthorizationDeviceRecordContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("AuthorizationDeviceRecordContent | upgradeTable end");
            
            Ln.d ("KeyfobSupportedCommandsContent | upgradeTable start");
            KeyfobSupportedCommandsContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("KeyfobSupportedCommandsContent | upgradeTable end");
            
            Ln.d ("SnapshotRequestContent | upgradeTable start");
            SnapshotRequestContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("SnapshotRequestContent | upgradeTable end");
            
            Ln.d ("VehicleReferenceContent | upgradeTable start");
            VehicleReferenceContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("VehicleReferenceContent | upgradeTable end");
            
            Ln.d ("UserProfileInfoContent | upgradeTable start");
            UserProfileInfoContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("UserProfileInfoContent | upgradeTable end");
            
            Ln.d ("AlertConfigurationContent | upgradeTable start");
            AlertConfigurationContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("AlertConfigurationContent | upgradeTable end");
            
            Ln.d ("AlertCatalogContent | upgradeTable start");
            AlertCatalogContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("AlertCatalogContent | upgradeTable end");

            Ln.d ("AlertTypeContent | upgradeTable start");
            AlertTypeContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("AlertTypeContent | upgradeTable end");

            Ln.d ("AlertTypeConfigContent | upgradeTable start");
            AlertConfigTypeContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("AlertTypeConfigContent | upgradeTable end");
            
            Ln.d ("VehicleAlertConfigurationContent | upgradeTable start");
            VehicleAlertConfigurationContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("VehicleAlertConfigurationContent | upgradeTable end");
            
            Ln.d ("VehicleAlertConfigurationSettingContent | upgradeTable start");
            VehicleAlertConfigurationSettingContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("VehicleAlertConfigurationSettingContent | upgradeTable end");
            
            Ln.d ("VehicleAlertConfigurationNotificationContent | upgradeTable start");
            VehicleAlertConfigurationNotificationContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("VehicleAlertConfigurationNotificationContent | upgradeTable end");

            Ln.d ("AddressSearchResultsContent | upgradeTable start");
            AddressSearchResultsContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("AddressSearchResultsContent | upgradeTable end");
            
            // Drops the table of that name without recreating it. This drop is not wrapped, so a
            // SQLException here aborts the whole upgrade. The provider's onCreate creates the
            // temporary table again after getWritableDatabase returns.
            db.execSQL("DROP TABLE IF EXISTS trip_breadcrumb_location");
            
            Ln.d ("HotspotConfigContent | upgradeTable start");
            HotspotConfigContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("HotspotConfigContent | upgradeTable end");
            
            Ln.d ("ObuTypeContent | upgradeTable start");
            ObuTypeContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("ObuTypeContent | upgradeTable end");
            
            Ln.d ("HotspotClientsContent | upgradeTable start");
            HotspotClientsContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("HotspotClientsContent | upgradeTable end");
            
            Ln.d ("ObuTypePropertiesContent | upgradeTable start");
            ObuTypePropertiesContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("ObuTypePropertiesContent | upgradeTable end");
            
            Ln.d ("DTCDefinitionContent | upgradeTable start");
            DTCDefinitionContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("DTCDefinitionContent | upgradeTable end");
            
            Ln.d ("DTCCatalogContent | upgradeTable start");
            DTCCatalogContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("DTCCatalogContent | upgradeTable end");
            
            Ln.d ("VehicleStaticMapContent | upgradeTable start");
            VehicleStaticMapContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("VehicleStaticMapContent | upgradeTable end");
            
            Ln.d ("VehicleAddressContent | upgradeTable start");
            VehicleAddressContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("VehicleAddressContent | upgradeTable end");
            
            Ln.d ("ReportConfigurationContent | upgradeTable start");
            ReportConfigurationContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("ReportConfigurationContent | upgradeTable end");
            
            Ln.d("EcoDriveContent | upgradeTable start");
            EcoDriveContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("EcoDriveContent | upgradeTable end");
            
            Ln.d ("EcoDriveCategoryContent | upgradeTable start");
            EcoDriveCategoryContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("EcoDriveCategoryContent | upgradeTable end");
            
            Ln.d ("EcoDriveScoreHistoryContent | upgradeTable start");
            EcoDriveScoreHistoryContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("EcoDriveScoreHistoryContent | upgradeTable end");
            
            Ln.d ("EcoDriveTripContent | upgradeTable start");
            EcoDriveTripContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("EcoDriveTripContent | upgradeTable end");
            
            Ln.d ("EcoDriveTripCategoryContent | upgradeTable start");
            EcoDriveTripCategoryContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("EcoDriveTripCategoryContent | upgradeTable end");
            
            Ln.d ("EcoDriveTripCategoryContent | upgradeTable start");
            EcoDriveTripCategoryContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("EcoDriveTripCategoryContent | upgradeTable end");
            
            Ln.d ("EcoDriveCategoryTypeContent | upgradeTable start");
            EcoDriveCategoryTypeContent.upgradeTable(db, oldVersion, newVersion);
            Ln.d ("EcoDriveCategoryTypeContent | upgradeTable end");
            
            Ln.d("Clearing login session");
            // Called last, after every table has been upgraded, with the application context the
            // constructor stored. It runs while getWritableDatabase is still opening the database
            // for the provider.
            LoginActivity.startActivityClearingSession(context);
        }
        /**
         * Kept on the helper so that both its own onCreate and the provider's onCreate can call
         * it. Because the table is temporary, breadcrumbs never outlive the process. Its columns
         * are the ones buildSimpleSelection filters on: vehicle_id as text and the two trip times
         * as integers. Every column except _id is required.
         */
        public void createTempTripBreadcrumbsTableIfNotExits(SQLiteDatabase db) {
            // Temporary table, it only lives as long as the database connection
            String sqlTemp = "CREATE TEMP TABLE IF NOT EXISTS trip_breadcrumb_location ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "vehicle_id TEXT NOT NULL,"
                    + "trip_start_time INTEGER NOT NULL,"
                    + "trip_end_time INTEGER NOT NULL,"
                    + "date_observed INTEGER NOT NULL,"
                    + "latitude INTEGER NOT NULL,"
                    + "longitude INTEGER NOT NULL"
                    + ")";
            // IF NOT EXISTS makes repeated calls on the same connection do nothing, and it also
            // keeps the rows already stored there.
            db.execSQL(sqlTemp);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }        
      }
}
