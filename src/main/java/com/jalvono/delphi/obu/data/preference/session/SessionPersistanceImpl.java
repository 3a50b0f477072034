/*
 * Keeps the session split across two stores: the user id as a long under the "userID" key in the
 * default SharedPreferences, and the token through AppConfigurationManager. Setters read the
 * current value first and write and log only when it changes, while getters read straight from
 * storage, so nothing is cached here. isValid depends only on the token being non-empty, and clear
 * resets GUID, id and token together. init runs after injection to convert an id that was once
 * stored as an int.
 */
package com.jalvono.delphi.obu.data.preference.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

import roboguice.util.Ln;

public class SessionPersistanceImpl implements SessionPersistance {

    /**
     * Storing this null token in clear makes isValid return false afterwards, since
     * TextUtils.isEmpty treats null as empty.
     */
    protected static final String INVALID_AUTHENTICATION_TOKEN = null;

    private SharedPreferences sharedPreferences;
    private AppConfigurationManager appConfigurationManager;

    @Inject
    SessionPersistanceImpl(Context context, AppConfigurationManager appConfigurationManager) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.appConfigurationManager = appConfigurationManager;
    }


    @PostInjection
    public void init() {
        try {
            sharedPreferences.getLong("userID", 0); // run dummy check to see if this pref is valid
        } catch (ClassCastException e) {
            // if this preference exception happens, it means that it was set as an INT at some point and must be cleaned up
            int id = sharedPreferences.getInt("userID", 0);
            // Rewriting the value with putLong replaces the int entry, so later getLong calls on
            // "userID" stop throwing ClassCastException.
            saveUserId(id); // set this value to the new default
        }
    }

    @Override
    public void setUserId(long userId) {
        // Comparing first skips a redundant write: with 42 stored, setting 42 does nothing, while
        // setting 43 writes and logs.
        if (loadUserId() != userId) {
            saveUserId(userId);
            Ln.d("userId was UPDATED");
        }
    }

    @Override
    public long getUserId() {
        return loadUserId();
    }

    @Override
    public void setToken(String token) {
        if (!TextUtils.equals(loadToken(), token)) {
            saveToken(token);
            Ln.d("Session info is UPDATED");
        }
    }

    @Override
    public String getToken() {
        return loadToken();
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(loadToken());
    }

    @Override
    public void clear() {
        saveUserGuid("");
        saveUserId(0);
        saveToken(INVALID_AUTHENTICATION_TOKEN);
    }

    private void saveUserId(long userId) {
        SharedPreferencesCompat.apply(sharedPreferences.edit().putLong("userID", userId));
    }

    private void saveUserGuid(String userGuid) {
        SharedPreferencesCompat.apply(sharedPreferences.edit().putString("userGUID", userGuid));
    }

    private void saveToken(String token) {
        appConfigurationManager.storeAuthenticationToken(token);
    }

    private String loadToken() {
        return appConfigurationManager.retrieveAuthenticationToken();
    }

    private long loadUserId() {
        return sharedPreferences.getLong("userID", 0);
    }
}
