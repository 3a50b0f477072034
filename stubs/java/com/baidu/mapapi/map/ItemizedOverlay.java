/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): an overlay of
 * markers. A tap on a marker (its drawable's box at the item's point) goes to onTap(int), any
 * other tap on the map to onTap(GeoPoint, MapView).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final MapView mapView;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void addItem(List<Item> list) {
        items.addAll(list);
    }

    public boolean removeItem(Item item) {
        return items.remove(item);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    /** Takes a changed item's new point and marker; the stand-in only redraws. */
    public boolean updateItem(Item item) {
        mapView.refresh();
        return items.contains(item);
    }

    public Item getItem(int index) {
        return createItem(index);
    }

    protected Item createItem(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    @Override
    boolean tap(MapView mapView, GeoPoint p, int x, int y) {
        Point at = new Point();
        for (int i = size() - 1; i >= 0; i--) {
            Item item = getItem(i);
            Drawable marker = item.marker != null ? item.marker : defaultMarker;
            int w = marker != null ? marker.getIntrinsicWidth() : 0;
            int h = marker != null ? marker.getIntrinsicHeight() : 0;
            mapView.getProjection().toPixels(item.getPoint(), at);
            int top = item.anchor == 1 ? at.y - h / 2 : at.y - h;
            if (Math.abs(x - at.x) <= w / 2 && y >= top && y <= top + h) {
                return onTap(i);
            }
        }
        return onTap(p, mapView);
    }
}
