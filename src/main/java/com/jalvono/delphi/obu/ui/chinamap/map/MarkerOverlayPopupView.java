/*
 * A map balloon that shows the title and snippet of a Baidu OverlayItem. setupView inflates the
 * balloon layout and keeps its two text views. setBalloonData fills those views, so it relies on
 * setupView having run first.
 */
package com.jalvono.delphi.obu.ui.chinamap.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.OverlayItem;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.chinamap.util.mapviewballoons.BalloonOverlayView;

public class MarkerOverlayPopupView<Item extends OverlayItem> extends BalloonOverlayView {

    private TextView title;
    private TextView snippet;

    /**
     * Create a new MarkerOverlayPopupView.
     *
     * @param context  - A valid context
     * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
     *                              when rendering this view.
     */
    public MarkerOverlayPopupView(Context context, int balloonBottomOffset) {
        super(context, balloonBottomOffset);
    }

	@Override
	protected void setupView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to parent and returns parent, so the
		// lookups below search the whole container.
		View baseLayout = inflater.inflate(R.layout.balloon_overlay, parent);
		
		title = (TextView) baseLayout.findViewById(R.id.balloon_item_title);
		snippet = (TextView) baseLayout.findViewById(R.id.balloon_item_snippet);
		
		
	}

	@Override
	protected void setBalloonData(OverlayItem item, ViewGroup parent) {
		
		// The title and snippet are copied from the item each time the balloon is bound to a
		// marker.
		title.setText(item.getTitle());
        snippet.setText(item.getSnippet());
		
	}
    
}
