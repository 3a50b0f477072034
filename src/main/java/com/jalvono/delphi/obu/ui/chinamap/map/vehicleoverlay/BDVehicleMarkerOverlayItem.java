/*
 * Builds a map overlay item for one vehicle whose marker image is picked from a theme attribute
 * keyed by the vehicle's selection and highlighting states, then rotated by its heading. The
 * nested Builder collects values on top of defaults. Its build method hands itself, a context and
 * the map view to the private constructor, which copies every field and renders the marker at
 * once. Later highlighting changes re-render the marker only when the state really differs, so
 * callers must still supply a context and map view for each update.
 */
package com.jalvono.delphi.obu.ui.chinamap.map.vehicleoverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

public class BDVehicleMarkerOverlayItem extends OverlayItem {
    private String vehicleId;
    private VehicleOverlay.VehicleSelectionState vehicleSelectionState;
    private VehicleOverlay.VehicleHighlightingState vehicleHighlightingState;
    private String description;
    private int speed;
    /**
     * Rotation in degrees, applied clockwise around the bitmap centre when the marker is drawn; 0
     * leaves the icon as stored.
     */
    private float heading;
    private int precisionRadius;
    private boolean liveTrackingEnabled;

    /**
     * Reachable only through Builder.build; location, name and address go to the base item, the
     * rest is kept here.
     */
    private BDVehicleMarkerOverlayItem(Builder builder, Context context, MapView mapView) {
        super(builder.location, builder.vehicleName, builder.address);

        vehicleId = builder.vehicleId;
        vehicleSelectionState = builder.vehicleSelectionState;
        vehicleHighlightingState = builder.vehicleHighlightingState;
        description = builder.description;
        speed = builder.speed;
        heading = builder.heading;
        precisionRadius = builder.precisionRadius;
        liveTrackingEnabled = builder.liveTrackingEnabled;

        // Must run after all fields are copied, because createVehicleMarker reads both states and
        // the heading; rendering earlier would look up the icon with null states.
        updateVehicleMarker(context, mapView);
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleHighlightingState(VehicleOverlay.VehicleHighlightingState vehicleHighlightingState,
                                            Context context, MapView mapView) {
        // Enum identity check; passing the current state skips decoding and rotating a new bitmap.
        if (this.vehicleHighlightingState != vehicleHighlightingState) {
            this.vehicleHighlightingState = vehicleHighlightingState;
            updateVehicleMarker(context, mapView); // update marker
        }
    }

    /**
     * Replaces the item's drawable with a freshly rendered one; the projection used is whatever
     * the map shows at call time.
     */
    private void updateVehicleMarker(Context context, MapView mapView) {
        Drawable drawable = createVehicleMarker(context, mapView);
        setMarker(drawable);
        setAnchor(1);
    }

    /**
     * With resolveRefs true, resourceId in the returned value holds the drawable the theme
     * attribute points at rather than the attribute itself.
     */
    private TypedValue getResourceIdForAttribute(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue;
    }

    public Drawable createVehicleMarker(Context context, MapView mapView) {

        // The map yields a theme attribute id, not a drawable id, so it is resolved against the
        // current theme below.
        Integer resourceIdForAttribute = VehicleOverlay.iconTypeMap.get(vehicleSelectionState, vehicleHighlightingState);

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), getResourceIdForAttribute(context,
                resourceIdForAttribute).resourceId);

        // Screen pixel of the item's geo point under the current projection.
        Point pt = mapView.getProjection().toPixels(getPoint(), null);

        int height = bmp.getHeight();
        int width = bmp.getWidth();

        Matrix localMatrix = new Matrix();
        // 旋转carmap图片
        localMatrix.reset();
        // createBitmap recomputes the output bounds from the transformed rectangle and starts them
        // at zero, so the translation does not move the pixels in the result.
        localMatrix.setTranslate(pt.x - width / 2, pt.y - height / 2);
        // Pivot is the bitmap centre; for a 40x40 icon and heading 90 it turns about (20,20), and
        // at 45 degrees the output grows to about 57x57 to hold the rotated corners.
        localMatrix.postRotate(heading, width / 2, height / 2);

        // Filtering is on so rotated edges are smoothed instead of jagged.
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, localMatrix, true);

        return new BitmapDrawable(context.getResources(), resizedBitmap);
    }

    /**
     * Defaults give a non-selected, non-highlighted vehicle at geo point (0,0) with speed 0 and
     * heading 0; id, name, description and address stay null unless set.
     */
    public static class Builder {
        private String vehicleId;
        private VehicleOverlay.VehicleSelectionState vehicleSelectionState = VehicleOverlay.VehicleSelectionState.NON_SELECTED;
        private VehicleOverlay.VehicleHighlightingState vehicleHighlightingState = VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED;
        private String vehicleName;
        private String description;
        private GeoPoint location = new GeoPoint(0, 0);
        private String address;
        private int speed = 0;
        private float heading = 0.0F;
        private int precisionRadius;
        private boolean liveTrackingEnabled;

        public Builder vehicleId(String vehicleId) {
            this.vehicleId = vehicleId;
            return this;
        }

        public Builder selectionState(VehicleOverlay.VehicleSelectionState vehicleSelectionState) {
            this.vehicleSelectionState = vehicleSelectionState;
            return this;
        }

        public Builder highlightingState(VehicleOverlay.VehicleHighlightingState vehicleHighlightingState) {
            this.vehicleHighlightingState = vehicleHighlightingState;
            return this;
        }

        public Builder name(String vehicleName) {
            this.vehicleName = vehicleName;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder location(GeoPoint location) {
            this.location = location;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder speed(int speed) {
            this.speed = speed;
            return this;
        }

        public Builder heading(float heading) {
            this.heading = heading;
            return this;
        }

        public Builder precisionRadius(int precisionRadius) {
            this.precisionRadius = precisionRadius;
            return this;
        }

        /**
         * The context supplies resources and the theme, and the map view supplies the projection;
         * both are used at once because the constructor draws the marker.
         */
        public BDVehicleMarkerOverlayItem build(Context context, MapView mapView) {
            return new BDVehicleMarkerOverlayItem(this, context, mapView);
        }
    }
}
