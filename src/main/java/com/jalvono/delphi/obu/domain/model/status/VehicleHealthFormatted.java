package com.jalvono.delphi.obu.domain.model.status;

import android.content.Context;

import com.jalvono.delphi.obu.util.DateFormatCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display form of one trouble code: title, code, description, the date and time it was
 * reported, and the one-line text the dashboard shows. A blank item (no-arg constructor) has
 * empty strings and dtcId -1.
 */
public class VehicleHealthFormatted {

    private boolean cleared;
    private String code;
    private String description;
    private int dtcId;
    private String title;
    private boolean viewed;
    private String date;
    private String time;
    private String dashboardFormattedString;

    public VehicleHealthFormatted() {
        this.cleared = false;
        this.code = "";
        this.description = "";
        this.dtcId = -1;
        this.title = "";
        this.viewed = false;
        this.date = "";
        this.time = "";
        this.dashboardFormattedString = "";
    }

    /**
     * timeFormat is a SimpleDateFormat pattern for the time; the date uses the device's medium
     * date format. The dashboard line is "code - title", e.g. "P0301 - Cylinder 1 Misfire".
     */
    public VehicleHealthFormatted(Context context, String timeFormat, boolean cleared, String code, String description,
                                  int dtcId, Date timestamp, String title, boolean viewed) {
        this.cleared = cleared;
        this.code = code != null ? code : "";
        this.description = description != null ? description : "";
        this.dtcId = dtcId;
        this.title = title != null ? title : this.code;
        this.viewed = viewed;
        this.date = DateFormatCompat.getLocalizedMediumDateFormat(context).format(timestamp);
        this.time = new SimpleDateFormat(timeFormat, Locale.getDefault()).format(timestamp);
        this.dashboardFormattedString = this.code + " - " + this.title;
    }

    public boolean isCleared() {
        return cleared;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getDtcId() {
        return dtcId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isViewed() {
        return viewed;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getDashboardFormattedString() {
        return dashboardFormattedString;
    }

    public void setDashboardFormattedString(String dashboardFormattedString) {
        this.dashboardFormattedString = dashboardFormattedString;
    }
}
