/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): one marker of
 * an ItemizedOverlay, a point with a title, a snippet and an optional own marker drawable.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

    private GeoPoint point;
    private final String title;
    private final String snippet;
    Drawable marker;
    /** 1: the marker is centred on the point; otherwise its bottom centre is on the point. */
    int anchor;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setGeoPoint(GeoPoint point) {
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }
}
