/*
 * Started through dispatch, the intent service runs onHandleIntent on its worker thread. It gets
 * the shared preferences from the RoboGuice injector and removes, in one batched edit, every key
 * that matches the refresh-date key pattern of VehicleRefreshUtil.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import roboguice.RoboGuice;

/**
 * Forgets, in the background, when each vehicle was last refreshed, so that every vehicle's data
 * is fetched again the next time it is shown.
 */
public class ClearVehicleRefreshDatesService extends IntentService {

    public ClearVehicleRefreshDatesService() {
        super(ClearVehicleRefreshDatesService.class.getSimpleName());
    }

    public static void dispatch(Context context) {
        context.startService(new Intent(context, ClearVehicleRefreshDatesService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = RoboGuice.getInjector(this).getInstance(SharedPreferences.class);
        // Formatting the key with an empty id and splitting it at the first underscore gives the
        // parts around the id, "v-" and "_last_update_date", so a key such as
        // "v-42_last_update_date" matches.
        String anyVehicle = VehicleRefreshUtil.getPrefsRefreshKey("");
        String prefix = anyVehicle.substring(0, anyVehicle.indexOf('_'));
        String suffix = anyVehicle.substring(anyVehicle.indexOf('_'));
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix) && key.endsWith(suffix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
