package com.jalvono.delphi.obu.domain.interactor.location;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.jalvono.delphi.obu.domain.request.Processor;

/**
 * Hands out a new GeofencesGetProcessor each time, for processors that fetch geofences as part of
 * their own work.
 */
public class GeofencesGetProcessorProvider implements Provider<Processor> {

    private final Provider<GeofencesGetProcessor> geofencesGetProcessorProvider;

    @Inject
    public GeofencesGetProcessorProvider(Provider<GeofencesGetProcessor> geofencesGetProcessorProvider) {
        this.geofencesGetProcessorProvider = geofencesGetProcessorProvider;
    }

    @Override
    public Processor get() {
        return geofencesGetProcessorProvider.get();
    }
}
