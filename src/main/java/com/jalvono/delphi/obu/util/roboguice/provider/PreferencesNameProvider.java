/*
 * Supplies a preferences name made of the package name plus "_preferences". For example,
 * com.example.app gives com.example.app_preferences. The package name is read once, at
 * construction.
 */
package com.jalvono.delphi.obu.util.roboguice.provider;

import android.app.Application;

import com.google.inject.Inject;

import javax.inject.Provider;

public class PreferencesNameProvider implements Provider<String> {

    private final String packageName;

    @Inject
    PreferencesNameProvider(final Application application) {
        packageName = application.getPackageName();
    }

    @Override
    public String get() {
        return String.format("%s_preferences", packageName);
    }

}
