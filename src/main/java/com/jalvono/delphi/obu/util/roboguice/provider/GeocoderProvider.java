/*
 * Builds a new Geocoder on every request from the injected Application's context. The default
 * locale is read at call time, so later locale changes reach new instances.
 */
package com.jalvono.delphi.obu.util.roboguice.provider;

import android.app.Application;
import android.location.Geocoder;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Locale;

public class GeocoderProvider implements Provider<Geocoder> {

    @Inject
    private Application application;

    @Override
    public Geocoder get() {
        return new Geocoder(application.getApplicationContext(), Locale.getDefault());
    }

}
