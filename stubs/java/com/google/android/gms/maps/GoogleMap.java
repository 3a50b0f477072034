/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): the map of a map fragment. It keeps what the app sets (type, camera, padding,
 * listeners, markers and shapes); its view (MapView) draws them without tiles and turns taps,
 * long presses and drags into the map's click, long-click and camera events. Camera animations
 * end at once.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Shape;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the camera, padding, markers, shapes and listeners for MapView to draw, and re-places the
 * marker labels after each camera or padding change; unlike the public GoogleMap it renders no
 * tiles and moves the camera without animation.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    final MapView view;
    final List<Shape> shapes = new ArrayList<Shape>();
    final int[] padding = new int[4];
    LatLng target = new LatLng(0, 0);
    float zoom = MIN_ZOOM;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private int mapType = MAP_TYPE_NORMAL;
    private int markerCount;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap(MapView view, GoogleMapOptions options) {
        this.view = view;
        if (options != null) {
            uiSettings.rotateGestures = options.rotateGestures;
            uiSettings.compass = options.compass;
            uiSettings.tiltGestures = options.tiltGestures;
        }
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /**
     * Only stores the flag and draws no location dot or button, unlike the public map, which shows
     * the device's location layer when enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        placeMarkers();
    }

    /**
     * @throws IllegalStateException for a box when the map has no size yet (not laid out)
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            moveTo(update.target, update.zoom);
            return;
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        LatLngBounds b = update.bounds;
        double south = Projection.y(b.southwest.latitude);
        double north = Projection.y(b.northeast.latitude);
        double width = Math.max(1, view.getWidth() - padding[0] - padding[2] - 2 * update.padding);
        double height = Math.max(1, view.getHeight() - padding[1] - padding[3] - 2 * update.padding);
        double world = Projection.worldSize(view.getResources().getDisplayMetrics().density, 0);
        double zoomX = log2(width / ((Projection.x(b.northeast.longitude) - Projection.x(b.southwest.longitude)) * world));
        double zoomY = log2(height / ((south - north) * world));
        moveTo(new LatLng(Projection.latitude((south + north) / 2), (b.southwest.longitude + b.northeast.longitude) / 2),
                (float) Math.min(zoomX, zoomY));
    }

    /**
     * Jumps at once through moveCamera, unlike the public map, which animates the camera there
     * over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(view.getContext());
        label.setGravity(Gravity.CENTER);
        view.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Marker marker = new Marker("m" + markerCount++, options, label);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    if (infoWindowAdapter == null || infoWindowAdapter.getInfoWindow(marker) == null
                            && infoWindowAdapter.getInfoContents(marker) == null) {
                        marker.showInfoWindow();
                    }
                    moveTo(marker.getPosition(), zoom);
                }
            }
        });
        markers.add(marker);
        placeMarkers();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options));
    }

    private <T extends Shape> T add(T shape) {
        shapes.add(shape);
        view.invalidate();
        return shape;
    }

    /** Removes every marker and shape. */
    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Shape shape : shapes) {
            shape.remove();
        }
        shapes.clear();
        view.invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /** Calls back once the map has been laid out and drawn (at once when it already was). */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // Posts the callback to the view's queue without waiting for anything to render, unlike
        // the public map, which calls it once the map has finished rendering.
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    void click(int x, int y) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    void longClick(int x, int y) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    /** Moves the camera as a finger dragging the map by (-dx, -dy) pixels does. */
    void scrollBy(float dx, float dy) {
        Point centre = getProjection().toScreenLocation(target);
        moveTo(getProjection().fromScreenLocation(new Point(Math.round(centre.x + dx), Math.round(centre.y + dy))), zoom);
    }

    void placeMarkers() {
        Projection projection = getProjection();
        for (Iterator<Marker> it = markers.iterator(); it.hasNext(); ) {
            Marker marker = it.next();
            if (!marker.place(projection.toScreenLocation(marker.getPosition()))) {
                it.remove();
            }
        }
    }

    private void moveTo(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Float.isNaN(zoom) ? this.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        placeMarkers();
        view.invalidate();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(getCameraPosition());
        }
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Views for a marker's info window; null from both asks for the default window. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
