/*
 * Trip-detail marker overlay with no behaviour of its own; its constructor hands the default
 * marker and map view to the base overlay.
 */
package com.jalvono.delphi.obu.ui.chinamap.map.tripdetail;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.MapView;
import com.jalvono.delphi.obu.ui.chinamap.util.mapviewballoons.MapMarkerItemizedOverlay;

public class BDTripDetailItemizedOverlay extends MapMarkerItemizedOverlay {

	public BDTripDetailItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}
}
