/*
 * Stand-in for com.android.support.SharedPreferencesCompat, which no registry serves: it saves an
 * editor's changes without blocking, as the original helper does on every Android version this
 * app runs on.
 */
package com.android.support;

import android.content.SharedPreferences;

public final class SharedPreferencesCompat {

    private SharedPreferencesCompat() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
