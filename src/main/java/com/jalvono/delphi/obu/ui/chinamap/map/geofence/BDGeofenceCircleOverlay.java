package com.jalvono.delphi.obu.ui.chinamap.map.geofence;

import android.content.Context;
import android.graphics.Paint;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvono.delphi.obu.R;

/**
 * A circle Overlay that allows you to draw a circle on BDMap
 */
public class BDGeofenceCircleOverlay extends GraphicsOverlay{

	private Context context;
	private GeoPoint location;
	private int radius;
	private boolean visible = false;
	private int id = -1;
	/**
	 * Static, so every fence overlay shares this border width.
	 */
	private static int geofenceBorderWidth = 10;
	
	/**
	 * Default constructor
	 * @param ctx - The application context 
	 * @param mapView - The map view object
	 * @param fenceId - The fence id
	 * @param visible - Indicates the circle is visible
	 * @param radius - Area radius
	 * @param location - The location of the circle
	 */
	public BDGeofenceCircleOverlay(Context ctx, MapView mapView, int fenceId, boolean visible, int radius, GeoPoint location) {
		super(mapView);
		this.context = ctx;
		this.id = fenceId;
		this.location = location;
		this.visible = visible;
		this.radius = radius;
		// Graphics are built only when the fence is visible, so a hidden fence starts as an empty
		// overlay; the filled surface is always added before the border.
		if (this.visible){
			createFilledCircle();
			createBorderCircle();
		}
	}

	/**
	 * Creates the circle graphic of the fence with border line
	 */
	public void createBorderCircle() {
 
		int color = context.getResources().getColor(R.color.red_semi_transparent); 
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
        paint.setStyle(Paint.Style.FILL);   
        paint.setColor(color);   
		
        Geometry circle = new Geometry();
		circle.setCircle(this.location, this.radius);
		
		Symbol symbol = new Symbol();
		Symbol.Color circleColor = symbol.new Color();
		// After setColor the paint's alpha equals the top byte of the ARGB color. For example,
		// 0x80FF0000 gives alpha 128, red 255, green 0 and blue 0.
		circleColor.alpha = paint.getAlpha();
		circleColor.red = (color >> 16) & 0xFF;
		circleColor.green = (color >> 8) & 0xFF;
		circleColor.blue = (color >> 0) & 0xFF;
		symbol.setSurface(circleColor, 0, geofenceBorderWidth);
		Graphic g = new Graphic(circle,symbol);
		this.setData(g);
    } 
	
	/**
	 * Creates the filled circle graphic of the fence
	 */
	public void createFilledCircle() {
		
		int color = context.getResources().getColor(R.color.red_transparent); 
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
        paint.setStyle(Paint.Style.FILL);   
        paint.setColor(color);   
        
        Geometry circle = new Geometry();
		circle.setCircle(this.location, this.radius);
		Symbol symbol = new Symbol();
		Symbol.Color circleColor = symbol.new Color();
		// Same channel split as the border: alpha comes from the paint and red, green and blue
		// come from shifting the packed ARGB int.
		circleColor.alpha = paint.getAlpha();
		circleColor.red = (color >> 16) & 0xFF;
		circleColor.green = (color >> 8) & 0xFF;
		circleColor.blue = (color >> 0) & 0xFF;
		symbol.setSurface(circleColor, 1, 3);
		Graphic g = new Graphic(circle,symbol);
		this.setData(g);
     
	}

	/**
	 * Returns the fence id
	 * @return int - The fence id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Sets the fence area radius
	 * @param radius - The area radius
	 */
	public void setRadius(int radius) {
		this.radius = radius;
		// Existing graphics are removed first, so the circle at the new radius replaces the old
		// one rather than being drawn beside it. The radius is stored even when hidden.
		removeAll(); 
		if (this.visible){
			createFilledCircle();
			createBorderCircle();
		}
	}

	/**
	 * Sets the location of the fence
	 * @param location - Fence location
	 */
	public void setLocation(GeoPoint location) {
		this.location = location;
		// The stored location is replaced before rebuilding, because both create methods read the
		// fields rather than taking arguments. As with the radius, a hidden fence gets no graphics.
		removeAll(); 
		if (this.visible){
			createFilledCircle();
			createBorderCircle();
		}
	}

	
}
