/*
 * Keeps the current vehicle's geofences in a list loaded from the geofence content and hands it to
 * an attached GeofenceMarkerView. init must come first: it stores the arguments, registers a
 * content observer, loads the stored rows and asks the cloud for the vehicle's geofences. Any
 * later change to the stored rows reloads the list through the observer. attach and detach bind
 * the view, which may come and go while loading goes on, and destroy unregisters the observer. The
 * same list gives the menu item's count, and the arguments plus the map's camera position go to
 * the geofence list screen.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.model.Marker;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.GeofenceContent;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The current vehicle's geofences on the location map: fetches them from the cloud once, shows
 * the stored ones (again whenever they change), names the menu item with their count and opens
 * the geofence list where the map looks. Tapping a pin shows the geofence's name.
 */
public class GeofenceMarkerPresenter {

    /**
     * Key under which the camera position travels to the geofence list, alongside the copied
     * arguments.
     */
    static final String ARG_MAP_CAMERA_LOCATION = "extra_map_camera_location";

    private final Context context;
    private final DelphiRequestHelper requestHelper;
    private final ContentResolver contentResolver;
    private final ContentObserver observer;
    private final List<Geofence> geofences = new ArrayList<Geofence>();
    private Bundle arguments;
    private String vehicleId;
    private GeofenceMarkerView view;

    @Inject
    public GeofenceMarkerPresenter(Context context, DelphiRequestHelper requestHelper, ContentResolver contentResolver,
                                   @MainHandler Handler handler) {
        this.context = context;
        this.requestHelper = requestHelper;
        this.contentResolver = contentResolver;
        // onChange is dispatched through the injected handler, so load and its view update run on
        // that handler's thread.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                load();
            }
        };
    }

    public void init(Bundle arguments) {
        this.arguments = arguments;
        vehicleId = arguments.getString("vehicleId");
        // Registered with descendants set to true, so a change to any URI under the geofence
        // content triggers a reload, even for another vehicle's rows.
        contentResolver.registerContentObserver(GeofenceContent.CONTENT_URI, true, observer);
        // load runs before getGeofences is sent, so the stored geofences are in the list even if
        // that request fails.
        load();
        requestHelper.getGeofences(vehicleId, arguments.getString("userId"));
    }

    public void attach(GeofenceMarkerView view) {
        this.view = view;
        // The view gets the current list at once, because load skips the view while none is
        // attached.
        view.addGeofenceOverlaysToMap(geofences);
    }

    public void detach() {
        view = null;
    }

    public void destroy() {
        contentResolver.unregisterContentObserver(observer);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.obu__location_menuitem_geofences);
        if (item != null) {
            item.setTitle(context.getString(R.string.obu__location_menuitem_geofencesCount, geofences.size()));
        }
    }

    public boolean onOptionsItemSelected(int itemId) {
        // Other items, or a tap while no view is attached, return false to mark the selection as
        // not handled here.
        if (itemId != R.id.obu__location_menuitem_geofences || view == null) {
            return false;
        }
        // Copies the arguments so that adding the camera position leaves the bundle kept for later
        // calls unchanged.
        Bundle destination = new Bundle(arguments);
        destination.putParcelable(ARG_MAP_CAMERA_LOCATION, view.getCameraPosition());
        view.startGeofenceListActivity(destination);
        return true;
    }

    public boolean onGeofenceMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return true;
    }

    private void load() {
        // The list is cleared and refilled from the query, so rows deleted from the store drop
        // out. A null cursor leaves the list empty.
        geofences.clear();
        Cursor cursor = contentResolver.query(GeofenceContent.CONTENT_URI, GeofenceContent.CONTENT_PROJECTION, "vehicleID = ?",
                new String[] {vehicleId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // vehicleId is parsed as an int for each row. geofenceTypeEnum must exactly
                    // match a Geofence.Type name or valueOf throws, and enabled is true only for
                    // the value 1.
                    geofences.add(new Geofence(cursor.getInt(cursor.getColumnIndex("geofenceID")), Integer.parseInt(vehicleId),
                            cursor.getInt(cursor.getColumnIndex("enabled")) == 1, cursor.getString(cursor.getColumnIndex("name")),
                            Geofence.Type.valueOf(cursor.getString(cursor.getColumnIndex("geofenceTypeEnum"))),
                            cursor.getInt(cursor.getColumnIndex("radius_meters")),
                            new OutlineCoordinatesJsonConverter(cursor.getString(cursor.getColumnIndex("coordinates_outline")))
                                    .toOutlineCoordinates()));
                }
            } finally {
                cursor.close();
            }
        }
        // With no view attached the list is still refreshed, ready for the next attach.
        if (view != null) {
            view.addGeofenceOverlaysToMap(geofences);
        }
    }
}
