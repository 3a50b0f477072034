package com.jalvono.delphi.obu.ui.map.location.ui;

import android.os.Bundle;

import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

import java.util.List;

/**
 * What GeofenceMarkerPresenter needs of a location map: pins for the vehicle's geofences, and the
 * geofence list opened where the map looks.
 */
public interface GeofenceMarkerView {

    /** Replaces the geofences on the map. */
    void addGeofenceOverlaysToMap(List<Geofence> geofences);

    /** The camera target, its zoom in zoomLevel. */
    LatLon getCameraPosition();

    void startGeofenceListActivity(Bundle arguments);
}
