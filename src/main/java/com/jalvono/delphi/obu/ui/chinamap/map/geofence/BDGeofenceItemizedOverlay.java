package com.jalvono.delphi.obu.ui.chinamap.map.geofence;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.jalvono.delphi.obu.ui.chinamap.util.mapviewballoons.MapMarkerItemizedOverlay;

/**
 * The itemized overlay to show the geofence markers on the map
 *
 */
public class BDGeofenceItemizedOverlay extends MapMarkerItemizedOverlay {

	public BDGeofenceItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	/**
	 * Checks if the overlay items contains the geofence id.
	 * 
	 * @param geofenceId - The geofence id
	 * 
	 * @return Boolean
	 */
	public boolean containsItem(int geofenceId){
		boolean found = false;
		// A null or empty overlay list yields false. Items of other types are skipped.
		if (getOverlays() != null && getOverlays().size() != 0) {
			for (OverlayItem item : getOverlays()) {
				if (item instanceof BDGeofenceOverlayItem) {
					if (((BDGeofenceOverlayItem) item).getId() == geofenceId){
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Gets the geofence that corresponds to the geofence id.
	 * 
	 * @param geofenceId - The geofence id
	 * 
	 * @return BDGeofenceOverlayItem
	 */
	public BDGeofenceOverlayItem getGeofenceOverItem(int geofenceId){
		// Returns the first item with a matching id in list order. It returns null when the list
		// is null or empty or nothing matches, so callers must check for null.
		if (getOverlays() != null && getOverlays().size() != 0) {
			for (OverlayItem item : getOverlays()) {
				if (item instanceof BDGeofenceOverlayItem) {
					if (((BDGeofenceOverlayItem) item).getId() == geofenceId){						
						return (BDGeofenceOverlayItem) item;
					}
				}
			}
		}
		return null;
	}
	
}
