/*
 * Holds what every geofence on a Google map shares, and adds it in a fixed order: add has the
 * subclass draw its shape, then adds a marker titled with the name at the subclass's pin position.
 * remove clears both the shape and the marker. Subclass builders write straight into the protected
 * fields through overlay(), and each setter returns the concrete builder so calls can be chained.
 */
package com.jalvono.delphi.obu.ui.map.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A geofence on a Google map: its shape and a pin named after it, both hidden when the geofence
 * is not visible.
 */
public abstract class GeofenceOverlay {

    protected int id;
    protected String name;
    protected boolean visible = true;
    protected float strokeWidth;
    protected int borderColor;
    protected int fillColor;
    protected int pinResourceId;
    /**
     * The pin is kept so remove can take the marker off again; it stays null until add has run.
     */
    private Marker pin;

    /** Draws the shape and returns the pin. */
    public Marker add(GoogleMap map) {
        addShape(map);
        // The pin takes the same visible flag as the shape, so a hidden geofence hides both.
        // pinResourceId must name a drawable, since BitmapDescriptorFactory.fromResource loads it.
        pin = map.addMarker(new MarkerOptions().position(getPinPosition()).title(name)
                .icon(BitmapDescriptorFactory.fromResource(pinResourceId)).visible(visible));
        return pin;
    }

    public void remove() {
        removeShape();
        if (pin != null) {
            pin.remove();
        }
    }

    protected abstract void addShape(GoogleMap map);

    protected abstract void removeShape();

    protected abstract LatLng getPinPosition();

    /**
     * The values every geofence overlay has; each method returns the concrete builder B.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        /**
         * Each concrete builder returns the single overlay it fills in, and the shared setters
         * below write into that overlay.
         */
        protected abstract GeofenceOverlay overlay();

        public B id(int id) {
            overlay().id = id;
            return (B) this;
        }

        public B name(String name) {
            overlay().name = name;
            return (B) this;
        }

        public B visible(boolean visible) {
            overlay().visible = visible;
            return (B) this;
        }

        public B strokeWidth(float strokeWidth) {
            overlay().strokeWidth = strokeWidth;
            return (B) this;
        }

        public B borderColor(int borderColor) {
            overlay().borderColor = borderColor;
            return (B) this;
        }

        public B fillColor(int fillColor) {
            overlay().fillColor = fillColor;
            return (B) this;
        }

        public B pinResourceId(int pinResourceId) {
            overlay().pinResourceId = pinResourceId;
            return (B) this;
        }
    }
}
