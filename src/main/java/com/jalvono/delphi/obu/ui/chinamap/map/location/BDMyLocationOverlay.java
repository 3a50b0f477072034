/*
 * Keeps the map library's own-location overlay but overrides tap dispatch to return true, and
 * turns each location update into a GeoPoint held alongside the data.
 */
package com.jalvono.delphi.obu.ui.chinamap.map.location;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BDMyLocationOverlay extends MyLocationOverlay {

	private GeoPoint geoPoint;

	public BDMyLocationOverlay(MapView mapView) {
		super(mapView);
	}

	@Override
	protected boolean dispatchTap() {
		return true;
	}

	@Override
	public void setData(LocationData data) {
		super.setData(data);
		// Degrees are scaled by 1E6 and truncated to int, e.g. latitude 31.5 becomes 31500000.
		geoPoint = new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6));
	}
}
