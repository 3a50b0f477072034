/*
 * Carries one vehicle's thumbnail request (vehicle id, centre, integer zoom, pixel size) through a
 * Parcel as plain public fields, with no checks on any value.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request for a static map image of one vehicle: the centre in degrees, the zoom level and the
 * image size in pixels.
 */
public class MapThumbnailParam implements Parcelable {

    public String vehicleId;
    public double latitude;
    public double longitude;
    /**
     * This zoom is a whole-number level, while LatLon keeps a float zoom.
     */
    public int zoomLevel;
    public int width;
    public int height;

    public MapThumbnailParam(String vehicleId, double latitude, double longitude, int zoomLevel, int width, int height) {
        this.vehicleId = vehicleId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoomLevel = zoomLevel;
        this.width = width;
        this.height = height;
    }

    /**
     * Must read exactly the sequence that writeToParcel writes: one string, two doubles, then
     * three ints. Any change to the field list has to touch both methods in the same order.
     */
    protected MapThumbnailParam(Parcel in) {
        // readString returns null when writeString was given null, so a missing vehicle id
        // survives the trip.
        this.vehicleId = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.zoomLevel = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Creator<MapThumbnailParam> CREATOR = new Creator<MapThumbnailParam>() {
        @Override
        public MapThumbnailParam createFromParcel(Parcel source) {
            return new MapThumbnailParam(source);
        }

        @Override
        public MapThumbnailParam[] newArray(int size) {
            return new MapThumbnailParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(vehicleId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(zoomLevel);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
