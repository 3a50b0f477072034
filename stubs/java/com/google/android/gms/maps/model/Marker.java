/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): a marker on the map, drawn by the stand-in as a label (its title, with its icon
 * above) placed at its position; its info window adds the snippet under the title.
 */
package com.google.android.gms.maps.model;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {

    private final String id;
    private final MarkerOptions options;
    private final TextView view;

    /** Made by the map, which gives the label view it has placed on itself. */
    public Marker(String id, MarkerOptions options, TextView view) {
        this.id = id;
        this.options = options;
        this.view = view;
        view.setText(options.title);
        setIcon(options.icon);
        setVisible(options.visible);
        view.setRotation(options.flat ? options.rotation : 0);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon == null ? null : icon.toDrawable(view.getContext()), null, null);
    }

    public void showInfoWindow() {
        view.setText(options.snippet == null ? options.title : options.title + "\n" + options.snippet);
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Puts the label with its anchor on the screen point of its position; false once removed. */
    public boolean place(Point point) {
        view.setTranslationX(point.x - options.anchorU * view.getWidth());
        view.setTranslationY(point.y - options.anchorV * view.getHeight());
        return view.getParent() != null;
    }

    @Override
    public String toString() {
        return "Marker[" + id + " " + options.title + "]";
    }
}
