/*
 * Draws a polygon geofence on a Google map. The builder collects the corners as LatLon points
 * along with the shared geofence values. addShape converts each corner to a LatLng for the
 * polygon, and the pin goes at the plain average of the corners.
 */
package com.jalvono.delphi.obu.ui.map.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A geofence outline (a polygon) on a Google map, with its pin at the corners' centroid.
 */
public class PolygonGeofenceOverlay extends GeofenceOverlay {

    /**
     * Corners are kept in drawing order; the builder's add appends, so calling it twice joins both
     * lists.
     */
    private final List<LatLon> outline = new ArrayList<LatLon>();
    private Polygon polygon;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void addShape(GoogleMap map) {
        PolygonOptions options = new PolygonOptions().strokeWidth(strokeWidth).strokeColor(borderColor)
                .fillColor(fillColor).visible(visible);
        // PolygonOptions closes the outline itself, so the first corner need not be repeated at
        // the end.
        for (LatLon corner : outline) {
            options.add(MapUtil.convertLatLonToLatLng(corner));
        }
        polygon = map.addPolygon(options);
    }

    @Override
    protected void removeShape() {
        if (polygon != null) {
            polygon.remove();
        }
    }

    @Override
    protected LatLng getPinPosition() {
        // The corners are averaged; for example, (0,0), (0,2), (2,2) and (2,0) put the pin at
        // (1,1).
        return MapUtil.convertLatLonToLatLng(MapUtil.centroid(outline.toArray(new LatLon[outline.size()])));
    }

    public static class Builder extends GeofenceOverlay.Builder<Builder> {
        private final PolygonGeofenceOverlay overlay = new PolygonGeofenceOverlay();

        @Override
        protected GeofenceOverlay overlay() {
            return overlay;
        }

        /** Adds the corners, in order. */
        public Builder add(List<LatLon> corners) {
            overlay.outline.addAll(corners);
            return this;
        }

        public PolygonGeofenceOverlay build() {
            return overlay;
        }
    }
}
