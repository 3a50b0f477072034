/*
 * Holds a vehicle's display title and subtitle, built once by Builder and passed between
 * components as a Parcelable. Builder collects year, model, nickname, friendly name, description
 * and VIN through chained setters. build picks the first non-empty title and subtitle, and falls
 * back to a resource text when neither description nor VIN is set. writeToParcel and CREATOR write
 * and read the two strings in the same order, title then subtitle.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;

/**
 * How a vehicle is named to the user: the title is its nickname, else its friendly name, else its
 * year and model; the subtitle is its description, else its VIN.
 */
public class VehicleDescription implements Parcelable {

    private final String title;
    private final String subtitle;

    private VehicleDescription(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
    }

    public static final Creator<VehicleDescription> CREATOR = new Creator<VehicleDescription>() {
        @Override
        public VehicleDescription createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString is the title,
            // matching writeToParcel. Changing either order would swap the two fields.
            return new VehicleDescription(source.readString(), source.readString());
        }

        @Override
        public VehicleDescription[] newArray(int size) {
            return new VehicleDescription[size];
        }
    };

    /**
     * Collects the vehicle's names and makes its description.
     */
    public static class Builder {

        private final Resources resources;
        private String year;
        private String model;
        private String nickname;
        private String friendlyName;
        private String description;
        private String vin;

        public Builder(Resources resources) {
            this.resources = resources;
        }

        public Builder setYear(String year) {
            this.year = year;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }

        public VehicleDescription build() {
            String title = nickname;
            if (TextUtils.isEmpty(title)) {
                title = friendlyName;
            }
            if (TextUtils.isEmpty(title)) {
                // Null parts become empty before joining, and trim drops the space a missing part
                // leaves. Year "2015" with no model gives "2015", and with neither part set the
                // title is empty, not null.
                title = TextUtils.join(" ", new String[] {year == null ? "" : year, model == null ? "" : model}).trim();
            }
            // Description wins over VIN. An empty description falls back to vin, and if that is
            // also empty, to the unknown-VIN text from resources.
            String subtitle = TextUtils.isEmpty(description) ? vin : description;
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = resources.getString(R.string.obu__page_shared_vehicleInformation_unknownVIN);
            }
            return new VehicleDescription(title, subtitle);
        }
    }
}
