package com.jalvono.delphi.obu.domain.interactor.status;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.jalvono.delphi.obu.domain.request.Processor;

/**
 * Hands out a new VehicleInfoGetProcessor each time (it collects results per instance), for the
 * snapshot processor.
 */
public class VehicleInfoGetProcessProvider implements Provider<Processor> {

    private final Provider<VehicleInfoGetProcessor> vehicleInfoGetProcessorProvider;

    @Inject
    public VehicleInfoGetProcessProvider(Provider<VehicleInfoGetProcessor> vehicleInfoGetProcessorProvider) {
        this.vehicleInfoGetProcessorProvider = vehicleInfoGetProcessorProvider;
    }

    @Override
    public Processor get() {
        return vehicleInfoGetProcessorProvider.get();
    }
}
