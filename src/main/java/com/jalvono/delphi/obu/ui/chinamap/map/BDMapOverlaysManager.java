/*
 * Manages the overlays that one Baidu MapView shows for two screens: geofences (a marker plus a
 * circle per fence) and a trip's start and end points. For geofences, addGeoFences rebuilds a
 * marker overlay and a circle list from a database cursor, and converts each fence's first outline
 * coordinate into a Baidu GeoPoint. It collects the enabled fences and then attaches everything to
 * the map at once. The remove and find methods later work on those same two collections. For
 * trips, createTripDetailsItemizedOverlay must run before items are added and before
 * addItemizedOverlayToMapView attaches and zooms the overlay. All changes to the map's overlay
 * list lock on the MapView.
 */
package com.jalvono.delphi.obu.ui.chinamap.map;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceCircleOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceItemizedOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceMapFragment;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceOverlayItem;
import com.jalvono.delphi.obu.ui.chinamap.map.tripdetail.BDTripDetailItemizedOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.tripdetail.BDTripDetailMapFragment;
import com.jalvono.delphi.obu.ui.chinamap.util.ChinaMapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * this class maintain all the geo fence overlays added to map view
 * 
 */
public class BDMapOverlaysManager {
	private MapView mapView;																			//map view the geo fences will add into.
	/**
	 * Taken from the fragment's activity; used for resources, for creating overlays and for
	 * posting removals with runOnUiThread.
	 */
	private ActionBarActivity parent;
	
	// Geofence manage
	public List<BDGeofenceCircleOverlay> geofenceCircleManageOverlay;									//geo fence circle list
	public BDGeofenceItemizedOverlay geofenceMarkerManageOverlay;										//geo fence marker list
	
	// Trip details manage
	public BDTripDetailItemizedOverlay tripDetailsItemizedOverlay;
	/**
	 * Kept only so zoomToSpanTripDetailsOverlays can fit the map to the start and end points.
	 */
	private OverlayItem tripDetailsStartOverlayItem;
	private OverlayItem tripDetailsEndOverlayItem;
	
	/**
	 * Creates no overlays, so the geofence fields stay null until addGeoFences is called with a
	 * non-null cursor; the add, find and remove methods depend on that.
	 */
	public BDMapOverlaysManager(MapView mapView, BDGeofenceMapFragment fragment) {
		super();
		this.mapView = mapView;		
		this.parent = (ActionBarActivity) fragment.getActivity();	
	}
	
	/**
	 * For the trip screen, createTripDetailsItemizedOverlay must still be called before
	 * createTripDetailsAddressOverlay, because tripDetailsItemizedOverlay starts out null.
	 */
	public BDMapOverlaysManager(MapView mapView, BDTripDetailMapFragment fragment) {
		super();
		this.mapView = mapView;
		this.parent = (ActionBarActivity) fragment.getActivity();
		initPins();
	}
	
	private void initPins() {
		if ((parent != null) && (parent.getApplicationContext() != null)) {
    		Resources res = parent.getApplicationContext().getResources();
    		if (res != null) {
    			
    			Drawable startPin = res.getDrawable(R.drawable.trip_pin_start);
    		    // Bounds of (-w/2, -h, w/2, 0) centre the image over the point and put its bottom
    		    // edge on it; a 40x60 pin gets (-20, -60, 20, 0).
    		    startPin.setBounds(0 - (startPin.getIntrinsicWidth()/2), 0 - startPin.getIntrinsicHeight(), startPin.getIntrinsicWidth()/2, 0);

    			Drawable endPin = res.getDrawable(R.drawable.trip_pin_end);
    		    endPin.setBounds(0 - (endPin.getIntrinsicWidth()/2), 0 - endPin.getIntrinsicHeight(), endPin.getIntrinsicWidth()/2, 0);		    			
    		}
		}
	}
	
	/**
	 * Called on every reload, so the previous marker and circle overlays are detached before the
	 * new ones are built.
	 */
	private void initGeofenceOverlayManger(float mScaleDensity) {
		createGeoFenceItemizedOverlay(mScaleDensity);
		createGeoFenceCircleManageOverlay();
	}
	
	// this method is to separate the marker manage overlay
	private void createGeoFenceItemizedOverlay(float mScaleDensity) {
	    // Takes the old marker overlay off the map and empties it, so repeated loads do not stack
	    // duplicate markers.
	    if (this.geofenceMarkerManageOverlay != null) {
	    	removeGeofenceMarkerManageOverlay();
	    }
	    	    
	    this.geofenceMarkerManageOverlay = new BDGeofenceItemizedOverlay(this.parent.getResources().getDrawable(R.drawable.geofence_marker), this.mapView);
	    // Converts 35 dp to pixels, rounded to the nearest pixel; at density 1.5 this is 35*1.5 +
	    // 0.5 = 53.0, which gives 53 px.
	    int yOffset = (int) ((35 * mScaleDensity) +.5);	     
	    this.geofenceMarkerManageOverlay.setBalloonBottomOffset(yOffset);  
	}
	
	// this method is to separate the geo fence circle manage
	private void createGeoFenceCircleManageOverlay() {
		// Detaches the old circles from the map and empties the list before a new list replaces
		// it.
		if (geofenceCircleManageOverlay != null) {
			removeGeofenceCircleManageOverlay();
		}
		
		geofenceCircleManageOverlay = new ArrayList<BDGeofenceCircleOverlay>();
	}
	
	// add geo fence overlay into map view
	public void addGeoFences(Cursor cursor, boolean adminMode, float mScaleDensity) {
		// A null cursor leaves the current overlays as they are. A non-null but empty cursor
		// resets them and skips the final attach, so no geofences are shown.
		if (cursor != null) {
			initGeofenceOverlayManger(mScaleDensity);
		
			if (cursor.moveToFirst()) {
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					
					// Any non-zero value in the enabled column counts as enabled.
					boolean enabled = cursor.getInt(cursor.getColumnIndex("enabled")) != 0;
					// Admin mode shows every geofence, including disabled ones.
					if (adminMode){
						enabled = true;
					}
					int coordinatesIdx = cursor.getColumnIndex("coordinates_outline");
					// The outline comes as JSON; only its first coordinate is used, as the centre
					// of the circle and the position of the marker.
					OutlineCoordinatesJsonConverter outlineCoordinatesJsonConverter =  new OutlineCoordinatesJsonConverter(cursor.getString(coordinatesIdx));
					OutlineCoordinates outlineCoordinates = outlineCoordinatesJsonConverter.toOutlineCoordinates();	
					
					addGeofenceOverlay(
							cursor.getInt(cursor.getColumnIndex("geofenceID")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("geofenceTypeEnum")),
							enabled,							
							(float)outlineCoordinates.get(0).latitude, 
							(float)outlineCoordinates.get(0).longitude, 
							cursor.getInt(cursor.getColumnIndex("radius_meters")));
					
				}
				// Attaches the collected overlays to the map once, after all rows have been added.
				AddGeofenceManagerToMapView();
			}
		}
	}
	
	// add the marker manager overlay into mapview
	private void AddGeofenceManagerToMapView() {		 
        // Every change to the map's overlay list in this class locks on the MapView.
        synchronized(this.mapView) {	    	  
            this.geofenceMarkerManageOverlay.addOverlays();
            this.mapView.getOverlays().add(this.geofenceMarkerManageOverlay);
            this.mapView.getOverlays().addAll(this.geofenceCircleManageOverlay);
            this.mapView.refresh();  
	    }
	}
	
	public void addGeofenceOverlay(
			int id,
			String name,
			String type,
			boolean enabled,
			float outlinesLatitude,
			float outlinesLongitude,
			int radiusMeters){
		
		// convert outlines coordinates to custom GeoPoint class
		GeoPoint geofenceGeoPoint = new GeoPoint((int)(outlinesLatitude * 1E6), (int)(outlinesLongitude * 1E6));
		// Converts the stored GCJ-02 point to Baidu's BD-09 system so the point lines up with the
		// Baidu map.
		geofenceGeoPoint = ChinaMapUtils.convertFromGCJ02ToBaidu09(geofenceGeoPoint);
		addGeofenceOverlay(id, name, type, enabled, radiusMeters, geofenceGeoPoint);
		
	}
	
	public void addGeofenceOverlay(int id, String name, String type, boolean enabled, int radiusMeters,GeoPoint geofenceGeoPoint){
		
		// The marker and the circle share one id, which the find and remove methods later match
		// on.
		BDGeofenceOverlayItem geofenceOverlayItem = createGeofenceOverlayItemMarker(id, name, type, enabled, radiusMeters, geofenceGeoPoint);					
		BDGeofenceCircleOverlay geofenceCircleOverlay = createGeofenceOverlayItemCircle(id, enabled, radiusMeters, geofenceGeoPoint);
		addGeofenceOverlay(geofenceOverlayItem, geofenceCircleOverlay, enabled);
		
	}
	
	public void addGeofenceOverlay(
			BDGeofenceOverlayItem geofenceOverlayItem,
			BDGeofenceCircleOverlay geofenceCircleOverlay,
			boolean enabled){
		
		// Disabled fences are built but dropped here. Only collected items are attached to the
		// map, later by AddGeofenceManagerToMapView.
		if(enabled){
					
			this.geofenceMarkerManageOverlay.addOverlay(geofenceOverlayItem);  
			this.geofenceCircleManageOverlay.add(geofenceCircleOverlay);
		}
	}
	
	/**
	 * Shows one new fence at once, without a full reload. The marker overlay is added to the map
	 * only if it is not already there.
	 */
	public void attachNewGeofenceOverlayToMap(
			BDGeofenceOverlayItem geofenceOverlayItem,
			BDGeofenceCircleOverlay geofenceCircleOverlay){
		
		this.geofenceMarkerManageOverlay.addOverlay(geofenceOverlayItem);  
		this.geofenceCircleManageOverlay.add(geofenceCircleOverlay);
		synchronized (this.mapView) {
			this.geofenceMarkerManageOverlay.addItem(geofenceOverlayItem);
			if(!this.mapView.getOverlays().contains(this.geofenceMarkerManageOverlay)) {
				this.mapView.getOverlays().add(this.geofenceMarkerManageOverlay);
			}
			
			this.mapView.getOverlays().add(geofenceCircleOverlay);  
			this.mapView.refresh();
		}
	}	
	
	public BDGeofenceCircleOverlay createGeofenceOverlayItemCircle(int id,
			boolean enabled,
			int radiusMeters,
			GeoPoint geofenceGeoPoint) {
		return new BDGeofenceCircleOverlay(this.parent, this.mapView, id, enabled, radiusMeters, geofenceGeoPoint);
	}

	public BDGeofenceOverlayItem createGeofenceOverlayItemMarker(int id,
			String name, 
			String type,
			boolean enabled,
			int radiusMeters,
			GeoPoint geofenceGeoPoint){
		
		// Enum valueOf throws IllegalArgumentException for a type string with no matching
		// constant, and NullPointerException for null.
		BDGeofenceOverlayItem overlayitem = new BDGeofenceOverlayItem(id, name, Geofence.Type.valueOf(type), enabled, radiusMeters, geofenceGeoPoint);
		overlayitem.addGeofenceMarker(this.parent);
		return overlayitem;
	}
	
	// remove the geo fence marker
	public void removeGeofenceOverlayMarker(final BDGeofenceOverlayItem overlay) {
		if (overlay != null) {
			// The removal is posted to the UI thread, so this method returns before the marker is
			// gone.
			parent.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (mapView) {	

						geofenceMarkerManageOverlay.removeItem(overlay);
						mapView.refresh();
					} 
					
				}
			});
						
		}
		
	}
	
	// remove geo fence circle
	public void removeGeofenceOverlayCircle(final BDGeofenceCircleOverlay overlay) {
		if (overlay != null) {
			parent.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (geofenceCircleManageOverlay != null) {
						for (BDGeofenceCircleOverlay removeOverlay : geofenceCircleManageOverlay) {
							// Circles are matched by geofence id, not by identity. Breaking right
							// after the removal stops the for-each loop from moving on over the
							// changed list.
							if (removeOverlay.getId() == overlay.getId()) {
								synchronized (mapView) {								
									mapView.getOverlays().remove(removeOverlay);
									geofenceCircleManageOverlay.remove(removeOverlay);
									mapView.refresh();
								}	
								break;
							}
						}
					}	
					
				}
			});
						
		}
		
	}
	
	// get current geo fence marker by geo fence id
	public BDGeofenceOverlayItem findGeofenceMarkerById(int geofenceId) {
		BDGeofenceOverlayItem foundOverlay = null;
		// Returns null when no marker has this id. It needs addGeoFences to have created the
		// marker overlay.
		if (geofenceMarkerManageOverlay.containsItem(geofenceId)) {
			foundOverlay = geofenceMarkerManageOverlay.getGeofenceOverItem(geofenceId);
		}
		return foundOverlay;
		
	}
	
	// get current geo fence circle by geo fence id
	public BDGeofenceCircleOverlay findGeofenceCircleById(int geofenceId) {
		// A linear scan that returns the first circle with a matching id, or null.
		for (BDGeofenceCircleOverlay overlay : geofenceCircleManageOverlay) {
			if (overlay.getId() == geofenceId) {
				return overlay;
			}
		}
		return null;
	}
	
	// remove all the geo fence circles
	private void removeGeofenceCircleManageOverlay() {
		synchronized (this.mapView) {	        
	        // remove all the geofence circle 
			for (BDGeofenceCircleOverlay overlay : this.geofenceCircleManageOverlay) {
				this.mapView.getOverlays().remove(overlay);
			}
			// Empties the list in place after each circle has been detached from the map.
			this.geofenceCircleManageOverlay.clear(); 
	    }		
	}
	
	// remove all the geo fence markers
	private void removeGeofenceMarkerManageOverlay() {
		synchronized (this.mapView) {
			this.mapView.getOverlays().remove(geofenceMarkerManageOverlay);
			// Clears the overlay's item list and then its own items, so the old object holds
			// nothing if it is referenced again.
			if (this.geofenceMarkerManageOverlay.getOverlays() != null) {
				this.geofenceMarkerManageOverlay.getOverlays().clear();				
			}
			this.geofenceMarkerManageOverlay.removeAll();  
		}
		
	}

	public void zoomToSpanTripDetailsOverlays() {
		try {
	        List<GeoPoint> geoPoints= new ArrayList<GeoPoint>();
	        // Only the points that have been set are passed, so zoomInBounds gets zero, one or two
	        // points.
	        if (tripDetailsStartOverlayItem != null)  {	            
	            geoPoints.add(tripDetailsStartOverlayItem.getPoint());
	        }
	        if (tripDetailsEndOverlayItem != null)  {
	            geoPoints.add(tripDetailsEndOverlayItem.getPoint());
	        }
	       	ChinaMapUtils.zoomInBounds(mapView, geoPoints);
		} catch(Exception e) {
			
		}
    }
	
	public void createTripDetailsAddressOverlay(OverlayItem overlayItem, BDTripDetailMapFragment.LocationType locationType) {
	   	// An item of any other location type is still added to the overlay, but it is not
	   	// remembered for zooming.
	   	if (BDTripDetailMapFragment.LocationType.START.equals(locationType)) {
	   		this.tripDetailsStartOverlayItem = overlayItem;
        }			        
        if (BDTripDetailMapFragment.LocationType.END.equals(locationType)) {
        	this.tripDetailsEndOverlayItem = overlayItem;
        }
        tripDetailsItemizedOverlay.addOverlay(overlayItem);
	}
	
	// this overlay is to separate the marker manage overlay
	public void createTripDetailsItemizedOverlay(float mScaleDensity) {
		// Detaches the previous trip overlay so that repeated loads do not leave old markers on
		// the map.
		if (tripDetailsItemizedOverlay != null) {
			synchronized (mapView) {
				mapView.getOverlays().remove(tripDetailsItemizedOverlay);
			}			
		}
		tripDetailsItemizedOverlay = new BDTripDetailItemizedOverlay(parent.getResources().getDrawable(R.drawable.trip_marker), mapView);
		// 58 dp in pixels, rounded; at density 2.0 this is 116.5 truncated to 116.
		int yOffset = (int) ((58 * mScaleDensity) +.5);	     
		tripDetailsItemizedOverlay.setBalloonBottomOffset(yOffset);
	}
	
	// add the trip details overlay into map view
	public void addItemizedOverlayToMapView() { 
        synchronized(mapView) {	    	  
        	// The zoom is applied before refresh so that the redraw uses the new bounds.
        	tripDetailsItemizedOverlay.addOverlays();
	        mapView.getOverlays().add(tripDetailsItemizedOverlay);
	        zoomToSpanTripDetailsOverlays();
	        mapView.refresh();
	    }
	}
}
