package com.jalvono.delphi.obu.domain.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * One geofence of a vehicle as the cloud holds it: a circle (centre and radius in metres) or a
 * polygon (its corners), with a name and an enabled flag. Parcelable so a request can carry it.
 */
public class Geofence implements Resource, Parcelable {

    /**
     * The shape of a geofence. The constant names are stored in the database and sent to the
     * cloud.
     */
    public enum Type {
        CIRCLE,
        POLYGON
    }

    @SerializedName("geofenceID")
    public int geofenceId;
    @SerializedName("vehicleID")
    public int vehicleId;
    public boolean enabled;
    public String name;
    public Type type;
    public int radiusMeters;
    public OutlineCoordinates outline;

    public Geofence(int geofenceId, int vehicleId, boolean enabled, String name, Type type, int radiusMeters,
                    OutlineCoordinates outline) {
        this.geofenceId = geofenceId;
        this.vehicleId = vehicleId;
        this.enabled = enabled;
        this.name = name;
        this.type = type;
        this.radiusMeters = radiusMeters;
        this.outline = outline;
    }

    protected Geofence(Parcel in) {
        geofenceId = in.readInt();
        vehicleId = in.readInt();
        enabled = in.readByte() != 0;
        name = in.readString();
        String typeName = in.readString();
        type = typeName != null ? Type.valueOf(typeName) : null;
        radiusMeters = in.readInt();
        outline = in.readParcelable(OutlineCoordinates.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(geofenceId);
        dest.writeInt(vehicleId);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(name);
        dest.writeString(type != null ? type.name() : null);
        dest.writeInt(radiusMeters);
        dest.writeParcelable(outline, flags);
    }

    public static final Creator<Geofence> CREATOR = new Creator<Geofence>() {
        @Override
        public Geofence createFromParcel(Parcel in) {
            return new Geofence(in);
        }

        @Override
        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };
}
