package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.content.SharedPreferences;

import java.util.Date;

/**
 * Keeps, per vehicle, the date its data was last refreshed from the cloud or a push, in the
 * shared preferences under the key "v-&lt;vehicleId&gt;_last_update_date" (epoch milliseconds).
 */
public final class VehicleRefreshUtil {

    static final String REFRESH_KEY_FORMAT = "v-%s_last_update_date";

    private VehicleRefreshUtil() {
    }

    /**
     * The preference key of the vehicle's refresh date, e.g. "v-42_last_update_date".
     */
    public static String getPrefsRefreshKey(String vehicleId) {
        return String.format(REFRESH_KEY_FORMAT, vehicleId);
    }

    public static void setRefreshDate(SharedPreferences sharedPreferences, String vehicleId, Date date) {
        sharedPreferences.edit().putLong(getPrefsRefreshKey(vehicleId), date.getTime()).apply();
    }

    /**
     * The vehicle's last refresh date; the epoch (new Date(0)) when it was never refreshed, so
     * it never returns null.
     */
    public static Date getRefreshDate(SharedPreferences sharedPreferences, String vehicleId) {
        return new Date(sharedPreferences.getLong(getPrefsRefreshKey(vehicleId), 0L));
    }
}
