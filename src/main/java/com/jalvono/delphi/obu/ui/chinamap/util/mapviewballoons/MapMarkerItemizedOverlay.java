/*
 * Keeps an ordered list of map markers for a balloon-style overlay and hands them to the base
 * class by index. addOverlay only appends to the list, and addOverlays passes the whole list to
 * the inherited addItem. createItem and size both read that one list, so index and count stay in
 * step.
 */
package com.jalvono.delphi.obu.ui.chinamap.util.mapviewballoons;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.jalvono.delphi.obu.ui.chinamap.map.MarkerOverlayPopupView;

import java.util.ArrayList;

public class MapMarkerItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlays = new ArrayList<>();
	
	public MapMarkerItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	public void addOverlays (){
		addItem(overlays);
	}

	public void addOverlay (OverlayItem overlay){
		overlays.add(overlay);
	}
	@Override
	protected OverlayItem createItem(int index) {
		return overlays.get(index);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		// Balloon taps get no extra handling here; false is returned for every index.
		return false;
	}

	@Override
	protected BalloonOverlayView<OverlayItem> createBalloonOverlayView() {
		return new MarkerOverlayPopupView<>(getMapView().getContext(), getBalloonBottomOffset());
	}

	@Override
	public MapView getMapView() {
		return super.getMapView();
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes alter what createItem and
	 * size report.
	 */
	public ArrayList<OverlayItem> getOverlays() {
		return overlays;
	}
}
