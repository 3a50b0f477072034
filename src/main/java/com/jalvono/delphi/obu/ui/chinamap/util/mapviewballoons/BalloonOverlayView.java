package com.jalvono.delphi.obu.ui.chinamap.util.mapviewballoons;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.OverlayItem;

/**
 * The balloon shown above a tapped map marker: subclasses build its content in setupView and fill
 * it from the item in setBalloonData; the bottom padding lifts it above the marker.
 */
public abstract class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	private final LinearLayout layout;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setPadding(10, 0, 10, balloonBottomOffset);
		layout = new LinearLayout(context);
		setupView(context, layout);
		addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract void setupView(Context context, ViewGroup parent);

	protected abstract void setBalloonData(Item item, ViewGroup parent);

	public void setData(Item item) {
		setBalloonData(item, layout);
	}
}
