/*
 * Bundles one trip's vehicle and ignition-cycle ids with its start and end LatLon points so they
 * can travel as a single Parcelable. The two points are nested Parcelables, and each may be null.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The points of one trip that still need an address: the trip's vehicle and ignition cycle, and
 * its start and end points (either may be null when that end already has an address).
 */
public class RecentTripGeoPointsParcelable implements Parcelable {

    /**
     * Both ids are kept as strings here, while RecentTrip holds them as ints.
     */
    public String vehicleId;
    public String ignitionCycleId;
    public LatLon startLocation;
    public LatLon endLocation;

    public RecentTripGeoPointsParcelable(String vehicleId, String ignitionCycleId, LatLon startLocation, LatLon endLocation) {
        this.vehicleId = vehicleId;
        this.ignitionCycleId = ignitionCycleId;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    protected RecentTripGeoPointsParcelable(Parcel in) {
        this.vehicleId = in.readString();
        this.ignitionCycleId = in.readString();
        // Uses LatLon's class loader so the nested Parcelable can be created. A null that
        // writeParcelable stored comes back as null, so a missing start or end stays missing.
        this.startLocation = in.readParcelable(LatLon.class.getClassLoader());
        this.endLocation = in.readParcelable(LatLon.class.getClassLoader());
    }

    public static final Creator<RecentTripGeoPointsParcelable> CREATOR = new Creator<RecentTripGeoPointsParcelable>() {
        @Override
        public RecentTripGeoPointsParcelable createFromParcel(Parcel source) {
            return new RecentTripGeoPointsParcelable(source);
        }

        @Override
        public RecentTripGeoPointsParcelable[] newArray(int size) {
            return new RecentTripGeoPointsParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vehicleId);
        dest.writeString(ignitionCycleId);
        // writeParcelable stores the class name before LatLon's own fields. The order here must
        // match the constructor: start point, then end point.
        dest.writeParcelable(startLocation, flags);
        dest.writeParcelable(endLocation, flags);
    }
}
