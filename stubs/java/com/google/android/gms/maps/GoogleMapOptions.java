/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): the gestures and controls a map fragment starts with.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps only the rotate, compass and tilt flags, parcelled as one boolean array; the public class
 * also holds map type, camera, zoom controls and more.
 */
public final class GoogleMapOptions implements Parcelable {

    boolean rotateGestures = true;
    boolean compass = true;
    boolean tiltGestures = true;

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compass = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] {rotateGestures, compass, tiltGestures});
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel in) {
            boolean[] values = new boolean[3];
            in.readBooleanArray(values);
            return new GoogleMapOptions().rotateGesturesEnabled(values[0]).compassEnabled(values[1]).tiltGesturesEnabled(values[2]);
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
