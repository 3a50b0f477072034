/*
 * Opens a single balloon view over the map when a marker is tapped, and closes it when the map is
 * tapped elsewhere. The subclass's createBalloonOverlayView builds the balloon once, and it is
 * reused after that. On each tap it is refilled with the tapped item, measured, and added to the
 * MapView at the marker's screen position. focusedIndex ties the balloon to its item, so a click
 * on the balloon reports that item to onBalloonTap.
 */
package com.jalvono.delphi.obu.ui.chinamap.util.mapviewballoons;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Marker overlay that opens a balloon (from createBalloonOverlayView) above a tapped marker,
 * lifted by the balloon bottom offset; a tap on the balloon goes to onBalloonTap, a tap elsewhere
 * on the map closes it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	/**
	 * Only set and returned here; onTap positions the balloon from its measured size alone.
	 */
	private int balloonBottomOffset = 10;
	private BalloonOverlayView<Item> balloonView;
	/**
	 * Index of the item whose balloon is open, or -1 when none is.
	 */
	private int focusedIndex = -1;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
		this.mapView = mapView;
	}

	public void setBalloonBottomOffset(int pixels) {
		balloonBottomOffset = pixels;
	}

	public int getBalloonBottomOffset() {
		return balloonBottomOffset;
	}

	protected MapView getMapView() {
		return mapView;
	}

	protected abstract boolean onBalloonTap(int index, Item item);

	protected abstract BalloonOverlayView<Item> createBalloonOverlayView();

	@Override
	protected boolean onTap(int index) {
		// Removes any balloon still open, so the reused view is never added to the MapView twice.
		hideBalloon();
		focusedIndex = index;
		Item item = getItem(index);
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			// The listener is set once on the reused view and reads focusedIndex at click time, so
			// it reports whichever item was tapped last.
			balloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(focusedIndex, getItem(focusedIndex));
				}
			});
		}
		balloonView.setData(item);
		// Measured before placing so its width and height are known for the margins below.
		balloonView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point at = mapView.getProjection().toPixels(item.getPoint(), null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centers the balloon over the marker and puts its bottom on the marker's point. A marker
		// at (200, 300) with a 120 by 80 balloon gives a left margin of 140 and a top margin of
		// 220.
		params.leftMargin = at.x - balloonView.getMeasuredWidth() / 2;
		params.topMargin = at.y - balloonView.getMeasuredHeight();
		mapView.addView(balloonView, params);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		hideBalloon();
		// Returning false leaves the tap to other overlays and the map.
		return false;
	}

	/** Closes the open balloon, if any. */
	private void hideBalloon() {
		if (balloonView != null) {
			mapView.removeView(balloonView);
		}
		focusedIndex = -1;
	}
}
