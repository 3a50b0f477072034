package com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc;

import android.content.Context;

import com.google.inject.Inject;

/**
 * The app's string resources, for code that builds texts without an activity at hand.
 */
public class Resources {

    private final Context context;

    @Inject
    public Resources(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
