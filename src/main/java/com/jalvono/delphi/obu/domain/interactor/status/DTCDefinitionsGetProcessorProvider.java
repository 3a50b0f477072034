package com.jalvono.delphi.obu.domain.interactor.status;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.jalvono.delphi.obu.domain.request.Processor;

/**
 * Hands out a new DTCDefinitionsGetProcessor each time, for the vehicle info processor when the
 * trouble code catalog is out of date.
 */
public class DTCDefinitionsGetProcessorProvider implements Provider<Processor> {

    private final Provider<DTCDefinitionsGetProcessor> dtcDefinitionsGetProcessorProvider;

    @Inject
    public DTCDefinitionsGetProcessorProvider(Provider<DTCDefinitionsGetProcessor> dtcDefinitionsGetProcessorProvider) {
        this.dtcDefinitionsGetProcessorProvider = dtcDefinitionsGetProcessorProvider;
    }

    @Override
    public Processor get() {
        return dtcDefinitionsGetProcessorProvider.get();
    }
}
