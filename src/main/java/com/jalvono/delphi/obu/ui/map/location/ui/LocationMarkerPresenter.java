/*
 * Builds vehicle overlays from one joined query over the user's vehicle references, vehicles,
 * locations and addresses, and hands them to the view in render. load rebuilds every list from
 * scratch on each change the content observer sees, then renders; attach renders whatever load
 * last built, so data loaded while detached still shows. The highlight survives reloads through
 * highlightedVehicleId and is rebound to the new overlay objects in render. Snapshot progress is
 * tracked by one request id, where zero means none is in flight. The expected order is init, then
 * attach and detach any number of times, then destroy.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserVehicleInfoLocationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAddressContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleLocationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.map.VehicleLocationsUnknownDialogFragment;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;
import com.jalvono.delphi.obu.util.LatLonUtil;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's vehicles on the location map, from the stored vehicles, locations and addresses
 * (fetched from the cloud at start, shown again whenever they change): the current vehicle
 * marked, hidden vehicles left out, vehicles without a location counted in the banner. Tapping a
 * vehicle opens its panel, from which it can be made the current vehicle or hidden; the menu
 * refreshes (snapshot), navigates to the current vehicle, moves the camera and shows hidden
 * vehicles again. Missing addresses are looked up once per location.
 */
public class LocationMarkerPresenter {

    /**
     * addVehicle reads these aliases by name; getAddress treats a null addressLatitude as no
     * stored address, and addVehicle treats a null latitude as no known location.
     */
    private static final String[] PROJECTION = {"vehicleReference.vehicleId AS vehicleId", "vehicle.year AS year",
            "vehicle.model AS model", "vehicle.vin AS vin", "vehicle.nickname AS nickname",
            "vehicle.description AS description", "vehicle.friendlyName AS friendlyName",
            "vehicle.configuredObuId AS obuId", "vehicleReference.visibility AS visibility",
            "vehicleLocation.latitude AS latitude", "vehicleLocation.longitude AS longitude",
            "vehicleLocation.heading AS heading", "vehicleLocation.speed AS speed",
            "vehicleAddress.latitude AS addressLatitude", "vehicleAddress.longitude AS addressLongitude",
            "vehicleAddress.addressNumberStreet AS street", "vehicleAddress.addressCityState AS city"};

    private final Context context;
    private final DelphiRequestHelper requestHelper;
    private final ContentResolver contentResolver;
    private final CurrentVehicleProvider currentVehicleProvider;
    private final UserConfigurationManager userConfigurationManager;
    private final Resources resources;
    private final ContentObserver observer;
    /**
     * Vehicles with a location that are visible, rebuilt by each load; the current vehicle is
     * among them whenever it has a location, hidden or not.
     */
    private final List<VehicleOverlay> vehicleOverlays = new ArrayList<VehicleOverlay>();
    /**
     * Vehicles whose latitude is null, hidden or not; they feed the banner and the
     * unknown-locations dialog.
     */
    private final List<Vehicle> unknownVehicles = new ArrayList<Vehicle>();
    /**
     * Last location sent for reverse geocoding, per vehicle id; it is kept across loads so the
     * same location is not asked for again.
     */
    private final Map<String, LatLon> geocodedLocations = new HashMap<String, LatLon>();
    private LocationMarkerView view;
    private String userId;
    private String vehicleId;
    private String obuId;
    /**
     * Null when the current vehicle has no location or no row; the navigate and current-vehicle
     * menu items depend on it.
     */
    private VehicleOverlay currentVehicleOverlay;
    /**
     * Set by a tap and cleared by render, a map click or hide; highlightedVehicleId is what
     * outlives reloads.
     */
    private VehicleOverlay highlightedOverlay;
    private String highlightedVehicleId;
    /**
     * Counts every row, including unknown and hidden vehicles; the banner shows it next to the
     * unknown list.
     */
    private int vehicleCount;
    /**
     * True only if at least one non-current vehicle that has a location is hidden; it drives the
     * show-hidden item.
     */
    private boolean hiddenVehicles;
    private boolean liveTracking;
    /**
     * Set after the first render with a view, so the fallback move to the configured coordinates
     * happens at most once.
     */
    private boolean cameraPlaced;
    /**
     * Zero means no snapshot is in flight; the menu and onSnapshotFinished rely on this.
     */
    private int snapshotRequestId;

    @Inject
    public LocationMarkerPresenter(Context context, DelphiRequestHelper requestHelper, ContentResolver contentResolver,
                                   CurrentVehicleProvider currentVehicleProvider, UserConfigurationManager userConfigurationManager,
                                   Resources resources, @MainHandler Handler handler) {
        this.context = context;
        this.requestHelper = requestHelper;
        this.contentResolver = contentResolver;
        this.currentVehicleProvider = currentVehicleProvider;
        this.userConfigurationManager = userConfigurationManager;
        this.resources = resources;
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                load();
            }
        };
    }

    /**
     * parseLong throws if userId is missing; vehicleId and obuId are parsed only when obuId is
     * set. The ids of these requests are not kept, so their callbacks end in the snapshot check
     * and are dropped.
     */
    public void init(Bundle arguments) {
        userId = arguments.getString("userId");
        vehicleId = arguments.getString("vehicleId");
        obuId = arguments.getString("obuId");
        for (Uri uri : new Uri[] {VehicleLocationContent.CONTENT_URI, VehicleAddressContent.CONTENT_URI,
                VehicleReferenceContent.CONTENT_URI, VehicleContent.CONTENT_URI}) {
            contentResolver.registerContentObserver(uri, true, observer);
        }
        // Loads from the store first, so stored data shows before the cloud answers.
        load();
        requestHelper.getVehicleLocations(Long.parseLong(userId));
        if (!TextUtils.isEmpty(obuId)) {
            requestHelper.getLatestVehicleLocation(Long.parseLong(userId), Long.parseLong(vehicleId), Long.parseLong(obuId));
        }
    }

    public void attach(LocationMarkerView view) {
        this.view = view;
        render();
    }

    public void detach() {
        view = null;
    }

    public void destroy() {
        contentResolver.unregisterContentObserver(observer);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // Refresh and snapshot need an OBU; navigate and current vehicle need the current vehicle
        // on the map; all vehicles needs at least two overlays; show hidden needs a hidden
        // vehicle.
        setVisible(menu, R.id.obu__location_menuitem_refresh, !TextUtils.isEmpty(obuId));
        setVisible(menu, R.id.menu_snapshot, !TextUtils.isEmpty(obuId));
        setVisible(menu, R.id.obu__location_menuitem_navigate, currentVehicleOverlay != null);
        setVisible(menu, R.id.obu__location_menuitem_current_vehicle, currentVehicleOverlay != null);
        setVisible(menu, R.id.obu__location_menuitem_all_vehicles, vehicleOverlays.size() > 1);
        setVisible(menu, R.id.obu__location_menuitem_show_hidden, hiddenVehicles);
        if (view != null) {
            // Keeps the view's progress state in step with snapshotRequestId on each menu pass.
            view.setSnapShotInProgress(snapshotRequestId != 0);
        }
    }

    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.obu__location_menuitem_refresh || itemId == R.id.menu_snapshot) {
            // Both items share one request, and a tap while a snapshot runs does nothing.
            if (snapshotRequestId == 0) {
                snapshotRequestId = requestHelper.startVehicleSnapshotRequest(vehicleId, userId, obuId);
                // The location list is refreshed alongside the snapshot, but only the snapshot's
                // id is tracked.
                requestHelper.getVehicleLocations(Long.parseLong(userId));
            }
        } else if (itemId == R.id.obu__location_menuitem_navigate && currentVehicleOverlay != null && view != null) {
            view.startNavigateToVehicleActivity(currentVehicleOverlay.getLocation());
        } else if (itemId == R.id.obu__location_menuitem_current_vehicle && view != null) {
            view.setFollowVehicleModeAndUpdate(true);
        } else if (itemId == R.id.obu__location_menuitem_all_vehicles && view != null) {
            view.setFollowVehicleModeAndUpdate(false);
        } else if (itemId == R.id.obu__location_menuitem_show_hidden) {
            // Makes every vehicle of this user visible in one update; the observer then reloads,
            // and the view is asked to zoom to the vehicles on its next update.
            ContentValues values = new ContentValues();
            values.put("visibility", true);
            contentResolver.update(VehicleReferenceContent.CONTENT_URI, values, "userId = ?", new String[] {userId});
            if (view != null) {
                view.zoomToVehiclesOnNextUpdate();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Highlights the tapped vehicle and opens its panel: Select and Hide for another vehicle, the
     * live-tracking data for the tracked current vehicle.
     */
    public boolean onVehicleMarkerClick(VehicleOverlay overlay) {
        if (overlay == null || view == null) {
            return false;
        }
        // Only one vehicle is highlighted at a time; tapping the same one again keeps it
        // highlighted.
        if (highlightedOverlay != null && highlightedOverlay != overlay) {
            view.changeHighlightingState(highlightedOverlay, VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED);
        }
        highlightedOverlay = overlay;
        highlightedVehicleId = overlay.getVehicleId();
        view.changeHighlightingState(overlay, VehicleOverlay.VehicleHighlightingState.HIGHLIGHTED);
        view.setSlidingPanelText(overlay.getName(), overlay.getDescription(), overlay.getAddress());
        // A non-current vehicle gets Select and Hide; the current one gets the live-tracking panel
        // while tracked, and its selected panel otherwise.
        if (overlay.getVehicleSelectionState() == VehicleOverlay.VehicleSelectionState.NON_SELECTED) {
            view.showUnselectedVehiclePanel();
        } else if (liveTracking) {
            view.showLiveTrackingPanel();
        } else {
            view.showSelectedVehiclePanel();
        }
        view.expandSlidingPanel();
        // True tells the map that the click was handled.
        return true;
    }

    public void onMapClick() {
        if (highlightedOverlay != null && view != null) {
            view.changeHighlightingState(highlightedOverlay, VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED);
            view.closeSlidingPanel();
        }
        // Cleared even with no view, so a later render does not highlight the vehicle again.
        highlightedOverlay = null;
        highlightedVehicleId = null;
    }

    /** Makes the tapped vehicle the current vehicle; the screen then follows it. */
    public void selectHighlightedVehicle() {
        if (highlightedVehicleId != null) {
            // subscribe starts the change; its result is not observed here.
            currentVehicleProvider.setCurrentVehicle(highlightedVehicleId).subscribe();
        }
    }

    /** Hides the tapped vehicle from the map until the user shows hidden vehicles again. */
    public void hideHighlightedVehicle() {
        if (highlightedOverlay == null) {
            return;
        }
        // Only this user's row for the tapped vehicle is hidden. The observer then reloads, and
        // addVehicle skips the vehicle unless it is the current one, which stays shown.
        ContentValues values = new ContentValues();
        values.put("visibility", false);
        contentResolver.update(VehicleReferenceContent.CONTENT_URI, values, "userId = ? AND vehicleId = ?",
                new String[] {userId, highlightedVehicleId});
        if (view != null) {
            // Removed from the map at once instead of waiting for the reload.
            view.removeHighlightedOverlay(highlightedOverlay);
            view.closeSlidingPanel();
        }
        highlightedOverlay = null;
        highlightedVehicleId = null;
    }

    public void showUnknownVehicleLocationsDialog() {
        ArrayList<VehicleDescription> descriptions = new ArrayList<VehicleDescription>();
        // One description per vehicle without a location, in query order.
        for (Vehicle vehicle : unknownVehicles) {
            descriptions.add(MapUtil.describeVehicle(resources, vehicle));
        }
        if (view != null) {
            view.showDialog(VehicleLocationsUnknownDialogFragment.newInstance(descriptions), "UNKNOWN_LOCATIONS_DIALOG");
        }
    }

    /** Marks the current vehicle as tracked live (its panel then opens) or no longer tracked. */
    public void showLiveTrackingMarker(boolean isLiveTracking) {
        liveTracking = isLiveTracking;
        if (isLiveTracking) {
            // Tracking highlights the current vehicle by id, so the next render activates its
            // marker if it is on the map.
            highlightedVehicleId = vehicleId;
        }
        // Reloads because each overlay's live flag is set in addVehicle from liveTracking.
        load();
    }

    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        // Every success is passed on; onSnapshotFinished drops those that are not the snapshot.
        onSnapshotFinished(requestId, null);
    }

    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        String message = RequestHelperUtil.getStatusMsg(resultData);
        onSnapshotFinished(requestId, TextUtils.isEmpty(message) ? context.getString(R.string.obu__common_error) : message);
    }

    private void onSnapshotFinished(int requestId, String error) {
        // Other requests, such as locations or geocoding, end here without effect.
        if (requestId != snapshotRequestId) {
            return;
        }
        // Back to zero, so the next refresh or snapshot tap can start a request.
        snapshotRequestId = 0;
        if (view != null) {
            view.setSnapShotInProgress(false);
            if (error != null) {
                view.showToast(error, Toast.LENGTH_LONG);
            }
        }
    }

    private void load() {
        // All derived state is reset, so a row removed from the store also disappears from the
        // map.
        vehicleOverlays.clear();
        unknownVehicles.clear();
        currentVehicleOverlay = null;
        hiddenVehicles = false;
        vehicleCount = 0;
        Cursor cursor = contentResolver.query(UserVehicleInfoLocationContent.CONTENT_URI, PROJECTION,
                "user.userId = ? AND vehicleReference.vehicleId IS NOT NULL", new String[] {userId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    addVehicle(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        render();
    }

    private void addVehicle(Cursor c) {
        vehicleCount++;
        String id = string(c, "vehicleId");
        boolean current = id.equals(vehicleId);
        String vehicleObuId = string(c, "obuId");
        Vehicle vehicle = new Vehicle(string(c, "model"), string(c, "year"), string(c, "vin"), string(c, "nickname"),
                string(c, "description"), string(c, "friendlyName"), id, vehicleObuId, !TextUtils.isEmpty(vehicleObuId),
                current, c.getInt(c.getColumnIndex("visibility")) != 0);
        // No latitude means no known location: the vehicle counts as unknown even if it is hidden
        // or current.
        if (c.isNull(c.getColumnIndex("latitude"))) {
            unknownVehicles.add(vehicle);
            return;
        }
        // A hidden vehicle is skipped unless it is the current one.
        if (!vehicle.isVisible && !current) {
            hiddenVehicles = true;
            return;
        }
        LatLon location = new LatLon(number(c, "latitude"), number(c, "longitude"));
        VehicleDescription description = MapUtil.describeVehicle(resources, vehicle);
        // Speed is rounded to a whole number, so 48.6 becomes 49; the live flag is set only on the
        // current vehicle while tracking.
        VehicleOverlay overlay = new VehicleOverlay(id, current ? VehicleOverlay.VehicleSelectionState.SELECTED
                : VehicleOverlay.VehicleSelectionState.NON_SELECTED, description.getTitle(), description.getSubtitle(), location,
                getAddress(c, id, location), (float) number(c, "heading"), (int) Math.round(number(c, "speed")),
                current && liveTracking);
        if (current) {
            currentVehicleOverlay = overlay;
        }
        vehicleOverlays.add(overlay);
    }

    /** The stored address of the location, else "" after asking for it (once per location). */
    private String getAddress(Cursor c, String id, LatLon location) {
        // A stored address is used only when its coordinates lie within one metre of the location,
        // so an address stored for an earlier position is not shown.
        if (!c.isNull(c.getColumnIndex("addressLatitude"))
                && !LatLonUtil.isMoreThanOneMetreApart(location, new LatLon(number(c, "addressLatitude"), number(c, "addressLongitude")))) {
            List<String> lines = new ArrayList<String>();
            // An empty street or city is left out, so a street with no city shows without a
            // trailing comma.
            for (String line : new String[] {string(c, "street"), string(c, "city")}) {
                if (!TextUtils.isEmpty(line)) {
                    lines.add(line);
                }
            }
            return TextUtils.join(", ", lines);
        }
        // Asks only when the location differs from the one last sent for this vehicle, so reloads
        // while the answer is pending do not repeat the request; a moved vehicle is asked for
        // again.
        if (!location.equals(geocodedLocations.get(id))) {
            geocodedLocations.put(id, location);
            requestHelper.reverseGeocodeVehicleLocation(location, id);
        }
        // Stays empty until an address close enough to the location is stored.
        return "";
    }

    private void render() {
        if (view == null) {
            return;
        }
        // After load the overlays are new objects, so the old reference is dropped and the
        // highlight is rebuilt from the id.
        highlightedOverlay = null;
        boolean highlightedShown = false;
        for (VehicleOverlay overlay : vehicleOverlays) {
            // Compares the overlay's id with the highlighted id, so a null highlightedVehicleId
            // matches nothing.
            boolean highlighted = overlay.getVehicleId().equals(highlightedVehicleId);
            highlightedShown |= highlighted;
            overlay.setVehicleHighlightingState(highlighted ? VehicleOverlay.VehicleHighlightingState.HIGHLIGHTED
                    : VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED);
        }
        view.addVehicleOverlaysToMap(vehicleOverlays);
        if (unknownVehicles.isEmpty()) {
            view.hideUnknownLocationBanner();
        } else {
            // The banner gets both counts, for example 2 unknown out of 5 vehicles.
            view.showUnknownLocationBanner(unknownVehicles, vehicleCount);
        }
        // With overlays, the view places the camera from them; with none, the configured fallback
        // coordinates are used only before the first placement, so later empty reloads leave the
        // camera where it is.
        if (!vehicleOverlays.isEmpty()) {
            view.updateCamera(vehicleOverlays, currentVehicleOverlay);
        } else if (!cameraPlaced) {
            view.moveCameraToCoordinates(userConfigurationManager.getUnknownMapCoordinates());
        }
        cameraPlaced = true;
        // A highlighted vehicle that is no longer on the map, because it was hidden, lost its
        // location or was removed, closes the panel and clears the id.
        if (highlightedShown) {
            view.activateSelectedMarker(highlightedVehicleId);
        } else if (highlightedVehicleId != null) {
            highlightedVehicleId = null;
            view.closeSlidingPanel();
        }
        // The menu items depend on the lists just rebuilt, so the menu is asked to redraw.
        view.invalidateOptionsMenu();
    }

    private static void setVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Both helpers look columns up by the aliases in PROJECTION.
     */
    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    private static double number(Cursor c, String column) {
        return c.getDouble(c.getColumnIndex(column));
    }
}
