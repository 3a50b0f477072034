package com.jalvono.delphi.obu.domain.model.status;

import android.content.Context;

import com.jalvono.delphi.obu.util.DateFormatCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display form of a vehicle's last location, serialized for the dashboard page: the position
 * (null when there is none) and the date and time it was refreshed, plus whether the location
 * may be shown at all.
 */
public class VehicleLocationFormatted {

    public Double latitude;
    public Double longitude;
    private String refreshedDate;
    private String refreshedTime;
    private boolean locationDataMaskEnabled;

    /**
     * No location: no position and empty refresh date and time.
     */
    public VehicleLocationFormatted(Context context) {
        this.refreshedDate = "";
        this.refreshedTime = "";
    }

    /**
     * timeFormat is a SimpleDateFormat pattern for the time; the date uses the device's medium
     * date format. A null dateObserved leaves date and time empty.
     */
    public VehicleLocationFormatted(Context context, double latitude, double longitude, Date dateObserved, String timeFormat) {
        this(context);
        this.latitude = latitude;
        this.longitude = longitude;
        if (dateObserved != null) {
            this.refreshedDate = DateFormatCompat.getLocalizedMediumDateFormat(context).format(dateObserved);
            this.refreshedTime = new SimpleDateFormat(timeFormat, Locale.getDefault()).format(dateObserved);
        }
    }

    public String getRefreshedDate() {
        return refreshedDate;
    }

    public String getRefreshedTime() {
        return refreshedTime;
    }

    public boolean isLocationDataMaskEnabled() {
        return locationDataMaskEnabled;
    }

    public void setLocationDataMaskEnabled(boolean locationDataMaskEnabled) {
        this.locationDataMaskEnabled = locationDataMaskEnabled;
    }
}
