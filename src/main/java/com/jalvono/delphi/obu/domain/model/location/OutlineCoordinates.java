package com.jalvono.delphi.obu.domain.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvono.delphi.obu.domain.model.status.LatLon;

import java.util.ArrayList;

/**
 * The outline of a geofence: one point (a circle's centre) or the corners of a polygon, in order.
 * A list of LatLon that can travel in a Bundle.
 */
public class OutlineCoordinates extends ArrayList<LatLon> implements Parcelable {

    public OutlineCoordinates() {
        super();
    }

    protected OutlineCoordinates(Parcel in) {
        super();
        in.readTypedList(this, LatLon.CREATOR);
    }

    /**
     * The mean of the points: the centre of a rectangle, the point itself for a circle. Null when
     * the outline is empty.
     */
    public LatLon getCentroid() {
        if (isEmpty()) {
            return null;
        }
        double latitude = 0;
        double longitude = 0;
        for (LatLon point : this) {
            latitude += point.latitude;
            longitude += point.longitude;
        }
        return new LatLon(latitude / size(), longitude / size());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    public static final Creator<OutlineCoordinates> CREATOR = new Creator<OutlineCoordinates>() {
        @Override
        public OutlineCoordinates createFromParcel(Parcel in) {
            return new OutlineCoordinates(in);
        }

        @Override
        public OutlineCoordinates[] newArray(int size) {
            return new OutlineCoordinates[size];
        }
    };
}
