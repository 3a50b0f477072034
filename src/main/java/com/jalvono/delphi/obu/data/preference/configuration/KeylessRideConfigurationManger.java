package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.SharedPreferences;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;

/**
 * Stores the keyless-ride URL from the tenant settings in the default preferences, under the key
 * ExternalConfigurationManagerImpl reads it back with (KEYLESS_RIDE_URL). Unlike the other URLs,
 * the value is stored as given.
 */
public class KeylessRideConfigurationManger {

    static final String KEYLESS_RIDE_URL = "KEYLESS_RIDE_URL";

    private final SharedPreferences sharedPreferences;

    @Inject
    public KeylessRideConfigurationManger(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * A null value removes the stored URL.
     */
    public void save(String keylessRideUrl) {
        if (keylessRideUrl == null) {
            SharedPreferencesCompat.apply(sharedPreferences.edit().remove(KEYLESS_RIDE_URL));
        } else {
            SharedPreferencesCompat.apply(sharedPreferences.edit().putString(KEYLESS_RIDE_URL, keylessRideUrl));
        }
    }
}
