/*
 * Holds a map point in degrees with a zoom level, and moves it through a Parcel in the fixed order
 * latitude, longitude, zoom. Two instances are equal only when all three fields match exactly, and
 * hashCode uses the same bit patterns as equals.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the map in degrees, with the zoom level a map should show it at (0 when none is
 * given). It travels in bundles as a Parcelable and in JSON by its field names.
 */
public class LatLon implements Parcelable {

    public double latitude;
    public double longitude;
    public float zoomLevel;

    /**
     * Sets the zoom to 0f, so equals sees the result as different from the same point with any set
     * zoom.
     */
    public LatLon(double latitude, double longitude) {
        this(latitude, longitude, 0f);
    }

    public LatLon(double latitude, double longitude, float zoomLevel) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoomLevel = zoomLevel;
    }

    /**
     * Reads in the same order that writeToParcel writes. Reordering only one side would swap the
     * fields after a round trip.
     */
    protected LatLon(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.zoomLevel = in.readFloat();
    }

    public static final Creator<LatLon> CREATOR = new Creator<LatLon>() {
        @Override
        public LatLon createFromParcel(Parcel source) {
            return new LatLon(source);
        }

        @Override
        public LatLon[] newArray(int size) {
            return new LatLon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(zoomLevel);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLon)) {
            return false;
        }
        LatLon other = (LatLon) o;
        // Double.compare and Float.compare treat NaN as equal to NaN and 0.0 as unequal to -0.0,
        // unlike ==. This keeps equals consistent with hashCode, which hashes the raw bits.
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && Float.compare(zoomLevel, other.zoomLevel) == 0;
    }

    @Override
    public int hashCode() {
        long lat = Double.doubleToLongBits(latitude);
        long lon = Double.doubleToLongBits(longitude);
        // Folds each 64-bit pattern into 32 bits by XORing its high and low halves. For example,
        // bits 0x0000000100000002 give 1 ^ 2 = 3.
        int result = (int) (lat ^ (lat >>> 32));
        result = 31 * result + (int) (lon ^ (lon >>> 32));
        return 31 * result + Float.floatToIntBits(zoomLevel);
    }

    @Override
    public String toString() {
        return "LatLon | latitude: " + latitude + " | longitude: " + longitude + " | zoomLevel: " + zoomLevel;
    }
}
