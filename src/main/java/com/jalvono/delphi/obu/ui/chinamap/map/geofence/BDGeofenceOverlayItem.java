/*
 * Represents one geofence as a marker item on a Baidu map overlay, keeping its id, name, type,
 * radius, visibility and position alongside the base OverlayItem. addGeofenceMarker uses
 * drawableToBitmap to turn the geofence marker drawable into a bitmap, and sets it as the marker
 * only for visible items. It also records the bitmap's height as the balloon offset. setLocation
 * keeps the stored position and the base item's point in step, and hashCode is the geofence id.
 */
package com.jalvono.delphi.obu.ui.chinamap.map.geofence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.location.Geofence;

public class BDGeofenceOverlayItem extends OverlayItem {
    private int id;
    private Geofence.Type type;
    private String name;
    private GeoPoint location;
    private int balloonOffsetPx;
    private boolean visible;
    private int radius;

    /**
     * The name also serves as the base item's title, with no snippet; visible is read only by
     * addGeofenceMarker.
     */
    public BDGeofenceOverlayItem(int id, String name, Geofence.Type type, boolean visible, int radius, GeoPoint pos) {
        super(pos, name, null);
        this.id = id;
        this.name = name;
        this.type = type;
        this.location = pos;
        this.radius = radius;
        this.visible = visible;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // take drawable's intrinsic width and height and translate this to the canvas width and height
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // The bounds fill the new bitmap, e.g. a 40x60 drawable gets bounds (0,0,40,60).
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public void addGeofenceMarker(Context context)
    {
        if (visible) {
            Bitmap bm = drawableToBitmap(context.getResources().getDrawable(R.drawable.google_geofence_marker));
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
            // The balloon offset equals the marker's height in pixels, for example 48 for a marker
            // 48 pixels tall.
            this.balloonOffsetPx = bm.getHeight();
            this.setMarker(bd);
        }
    }

    public int getId() {
        return id;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int geofenceRadius) {
        this.radius = geofenceRadius;
    }

    public GeoPoint getgeofencePos() {
        return this.location;
    }

    public void setLocation(GeoPoint geofencePos) {
        // Updates both the cached location returned by getgeofencePos and the point the base item
        // uses on the map.
        this.location = geofencePos;
        this.setGeoPoint(geofencePos);
    }


    @Override
    public int hashCode() {
        // The hash code is the id alone; equals is not overridden, so equality stays object
        // identity.
        return id;
    }


}
