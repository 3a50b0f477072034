package com.jalvono.delphi.obu.domain.model.trip;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.util.DateFormatCompat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Display form of one RecentTrip: start and end date and time, the distance in the user's
 * measurement system, and the start and end addresses. Every field shown to a page is marked
 * with @Expose. A blank item (no-arg constructor) has empty strings and ignitionCycleId -1.
 */
public class RecentTripFormatted {

    private static final double MILES_PER_KM = 0.621371;

    @Expose
    private int ignitionCycleId;
    @Expose
    private String startDate;
    @Expose
    private String startTime;
    @Expose
    private String endDate;
    @Expose
    private String endTime;
    @Expose
    private String distance;
    @Expose
    private String startAddress;
    @Expose
    private String endAddress;
    @Expose
    private String dashboardFormattedString;

    public RecentTripFormatted() {
        this.ignitionCycleId = -1;
        this.startDate = "";
        this.startTime = "";
        this.endDate = "";
        this.endTime = "";
        this.distance = "";
        this.startAddress = "";
        this.endAddress = "";
        this.dashboardFormattedString = "";
    }

    /**
     * timeFormat is a SimpleDateFormat pattern for the times; the dates use the device's medium
     * date format. The distance has one decimal and its unit, e.g. 16.1 km is "10.0 mi" for
     * IMPERIAL and "16.1 km" for METRIC. An address is its non-empty lines joined by ", ".
     */
    public RecentTripFormatted(Context context, RecentTrip trip, String timeFormat, MeasurementSystemType measurementSystemType) {
        this.ignitionCycleId = trip.ignitionCycleId;
        DateFormat dateFormat = DateFormatCompat.getLocalizedMediumDateFormat(context);
        SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat, Locale.getDefault());
        this.startDate = dateFormat.format(trip.startTime);
        this.startTime = timeFormatter.format(trip.startTime);
        this.endDate = dateFormat.format(trip.endTime);
        this.endTime = timeFormatter.format(trip.endTime);

        DecimalFormat distanceFormat = new DecimalFormat("0.0");
        if (measurementSystemType == MeasurementSystemType.IMPERIAL) {
            this.distance = distanceFormat.format(trip.distanceKm * MILES_PER_KM) + " " + context.getString(R.string.obu__unit_miles);
        } else {
            this.distance = distanceFormat.format(trip.distanceKm) + " " + context.getString(R.string.obu__unit_km);
        }

        this.startAddress = formatAddress(trip.startLocation);
        this.endAddress = formatAddress(trip.endLocation);
        this.dashboardFormattedString = startDate + " " + startTime + " - " + distance;
    }

    private static String formatAddress(RecentTrip.TripPoint point) {
        StringBuilder builder = new StringBuilder();
        if (point != null) {
            for (String line : new String[] { point.addressNumberStreet, point.addressCityState }) {
                if (!TextUtils.isEmpty(line)) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(line);
                }
            }
        }
        return builder.toString();
    }

    public int getIgnitionCycleId() {
        return ignitionCycleId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getDashboardFormattedString() {
        return dashboardFormattedString;
    }
}
