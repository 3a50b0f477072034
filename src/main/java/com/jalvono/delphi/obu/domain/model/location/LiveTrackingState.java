package com.jalvono.delphi.obu.domain.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * The live tracking of one vehicle as the cloud holds it: whether it runs, for how long it was
 * asked and how long is left, how often the vehicle reports, and the last position reported
 * (with speed in km/h and heading in degrees). The app sends one with only enabled and
 * durationSeconds set to start or stop live tracking.
 */
public class LiveTrackingState implements Resource, Parcelable {

    @SerializedName("vehicleID")
    public long vehicleId;
    public boolean enabled;
    public int durationSeconds;
    public int remainingSeconds;
    public int updateIntervalSeconds;
    public double latitude;
    public double longitude;
    public int speed;
    public float heading;
    /** Time of the reported position, in ms since the epoch; 0 when none was reported. */
    public long locationTimestamp;

    public LiveTrackingState() {
    }

    /**
     * A request to start (enabled, for durationSeconds) or stop live tracking.
     */
    public LiveTrackingState(boolean enabled, int durationSeconds) {
        this.enabled = enabled;
        this.durationSeconds = durationSeconds;
    }

    /**
     * True when the state carries a reported position.
     */
    public boolean hasLocation() {
        return locationTimestamp > 0;
    }

    protected LiveTrackingState(Parcel in) {
        vehicleId = in.readLong();
        enabled = in.readByte() != 0;
        durationSeconds = in.readInt();
        remainingSeconds = in.readInt();
        updateIntervalSeconds = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        speed = in.readInt();
        heading = in.readFloat();
        locationTimestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(vehicleId);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(durationSeconds);
        dest.writeInt(remainingSeconds);
        dest.writeInt(updateIntervalSeconds);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(speed);
        dest.writeFloat(heading);
        dest.writeLong(locationTimestamp);
    }

    public static final Creator<LiveTrackingState> CREATOR = new Creator<LiveTrackingState>() {
        @Override
        public LiveTrackingState createFromParcel(Parcel in) {
            return new LiveTrackingState(in);
        }

        @Override
        public LiveTrackingState[] newArray(int size) {
            return new LiveTrackingState[size];
        }
    };
}
