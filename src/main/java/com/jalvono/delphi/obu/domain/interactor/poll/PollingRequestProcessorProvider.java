package com.jalvono.delphi.obu.domain.interactor.poll;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.jalvono.delphi.obu.domain.request.Processor;

/**
 * Hands out a new PollingRequestProcessor each time, for processors that have the vehicle carry
 * out a request as part of their own work.
 */
public class PollingRequestProcessorProvider implements Provider<Processor> {

    private final Provider<PollingRequestProcessor> pollingRequestProcessorProvider;

    @Inject
    public PollingRequestProcessorProvider(Provider<PollingRequestProcessor> pollingRequestProcessorProvider) {
        this.pollingRequestProcessorProvider = pollingRequestProcessorProvider;
    }

    @Override
    public Processor get() {
        return pollingRequestProcessorProvider.get();
    }
}
