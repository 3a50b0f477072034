/*
 * Immutable record of one diagnostic trouble code: whether it was cleared or viewed, its code,
 * title and description, two ids and a timestamp. It can be built directly from values, filled
 * from JSON with Gson, or rebuilt from an Android Parcel. The Parcel constructor and writeToParcel
 * must keep one shared field order for the round trip to work.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

public class DiagnosticTroubleCode implements Parcelable, Resource {

    public final int troubleCodeId;
    public final boolean cleared;
    public final String title;
    public final String code;
    public final String description;

    /**
     * Gson reads this field from the JSON key "dtcID" rather than "dtcId".
     */
    @SerializedName("dtcID")
    public final int dtcId;
    public final long timestamp;
    public final boolean viewed;

    public DiagnosticTroubleCode(int troubleCodeId, boolean cleared, String title, String code, String description, int dtcId, long timestamp, boolean viewed) {
        this.troubleCodeId = troubleCodeId;
        this.cleared = cleared;
        this.title = title;
        this.code = code;
        this.description = description;
        this.dtcId = dtcId;
        this.timestamp = timestamp;
        this.viewed = viewed;
    }

    @Override
    public String toString(){
        String divider = " | ";
        StringBuilder builder = new StringBuilder();
        builder.append("DiagnosticTroubleCode");
        builder.append(divider);
        builder.append("troubleCodeId: ");
        builder.append(this.troubleCodeId);
        builder.append(divider);
        builder.append("cleared: ");
        builder.append(this.cleared);
        builder.append(divider);
        builder.append("title: ");
        builder.append(this.title);
        builder.append(divider);
        builder.append("code: ");
        builder.append(this.code);
        builder.append(divider);
        builder.append("desc: ");
        builder.append(this.description);
        builder.append(divider);
        builder.append("dtcId: ");
        builder.append(this.dtcId);
        builder.append(divider);
        builder.append("timestamp: ");
        builder.append(this.timestamp);
        builder.append(divider);
        builder.append("viewed: ");
        builder.append(this.viewed);

        return builder.toString();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with title last. Changing
     * either side without the other shifts every later value into the wrong field.
     */
    public DiagnosticTroubleCode(Parcel in) {
        this.troubleCodeId = in.readInt();
        // A byte of 1 means true; writeToParcel writes only 1 or 0.
        this.cleared = in.readByte() == 1;
        this.code = in.readString();
        this.description = in.readString();
        this.dtcId = in.readInt();
        this.timestamp = in.readLong();
        this.viewed = in.readByte() == 1;
        this.title = in.readString();
    }


    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<DiagnosticTroubleCode> CREATOR = new Creator<DiagnosticTroubleCode>() {
        @Override
        public DiagnosticTroubleCode createFromParcel(Parcel source) {
            return new DiagnosticTroubleCode(source);
        }

        @Override
        public DiagnosticTroubleCode[] newArray(int size) {
            return new DiagnosticTroubleCode[size];
        }
    };

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.troubleCodeId);
        // Booleans travel as one byte, 1 for true and 0 for false, which matches the == 1 check
        // when they are read back.
        dest.writeByte((byte) (cleared ? 1 : 0));
        dest.writeString(this.code);
        dest.writeString(this.description);
        dest.writeInt(this.dtcId);
        dest.writeLong(this.timestamp);
        dest.writeByte((byte) (this.viewed ? 1 : 0));
        dest.writeString(this.title);
    }

}
