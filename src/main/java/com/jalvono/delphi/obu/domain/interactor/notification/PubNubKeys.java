package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.SharedPreferences;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Keeps the push-notification keys of the last user configuration in the default preferences,
 * for the push subscriber.
 */
@Singleton
public class PubNubKeys {

    static final String CIPHER_KEY = "pubNubCipherKey";
    static final String AUTHORIZATION_KEY = "pubNubAuthorizationKey";
    static final String SUBSCRIBE_KEY = "pubNubSubscribeKey";

    private final SharedPreferences sharedPreferences;

    @Inject
    public PubNubKeys(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Replaces the stored keys; a key missing from the configuration is removed.
     */
    public void update(PubNubConfiguration configuration) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        put(editor, CIPHER_KEY, configuration.cipherKey);
        put(editor, AUTHORIZATION_KEY, configuration.authorizationKey);
        put(editor, SUBSCRIBE_KEY, configuration.subscribeKey);
        SharedPreferencesCompat.apply(editor);
    }

    private static void put(SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }
}
