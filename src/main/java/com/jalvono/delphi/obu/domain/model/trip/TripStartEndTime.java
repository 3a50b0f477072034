package com.jalvono.delphi.obu.domain.model.trip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The time window of one trip of a vehicle, in milliseconds since the epoch; its breadcrumbs are
 * the points observed within it.
 */
public class TripStartEndTime implements Parcelable {

    public long vehicleId;
    public long startTime;
    public long endTime;

    public TripStartEndTime() {
    }

    /**
     * Valid when it names a vehicle and both times are set with the start not after the end.
     */
    public boolean isValid() {
        return vehicleId > 0 && startTime > 0 && endTime > 0 && startTime <= endTime;
    }

    protected TripStartEndTime(Parcel in) {
        this.vehicleId = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Creator<TripStartEndTime> CREATOR = new Creator<TripStartEndTime>() {
        @Override
        public TripStartEndTime createFromParcel(Parcel source) {
            return new TripStartEndTime(source);
        }

        @Override
        public TripStartEndTime[] newArray(int size) {
            return new TripStartEndTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(vehicleId);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }
}
