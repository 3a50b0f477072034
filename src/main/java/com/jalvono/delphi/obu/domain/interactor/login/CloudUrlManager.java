package com.jalvono.delphi.obu.domain.interactor.login;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

/**
 * Holds the cloud base URL that relative resource paths are resolved against. A URL chosen on the
 * login page (environment override) is kept in the shared preferences; without one, the
 * "cloud.base.url" setting is used.
 */
@Singleton
public class CloudUrlManager {

    static final String CLOUD_BASE_URL = "cloudBaseUrl";

    private final SharedPreferences sharedPreferences;
    private final String defaultCloudBaseUrl;

    @Inject
    public CloudUrlManager(SharedPreferences sharedPreferences, @Named("cloud.base.url") String defaultCloudBaseUrl) {
        this.sharedPreferences = sharedPreferences;
        this.defaultCloudBaseUrl = defaultCloudBaseUrl;
    }

    /**
     * The stored base URL, or the default setting when none is stored.
     */
    public String retrieveCloudBaseUrl() {
        String url = sharedPreferences.getString(CLOUD_BASE_URL, null);
        return TextUtils.isEmpty(url) ? defaultCloudBaseUrl : url;
    }

    /**
     * Stores the base URL for later requests; an empty value goes back to the default.
     */
    public void storeCloudBaseUrl(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            clearCloudBaseUrl();
        } else {
            SharedPreferencesCompat.apply(sharedPreferences.edit().putString(CLOUD_BASE_URL, url.trim()));
        }
    }

    public void clearCloudBaseUrl() {
        SharedPreferencesCompat.apply(sharedPreferences.edit().remove(CLOUD_BASE_URL));
    }
}
