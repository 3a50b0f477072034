package com.jalvono.delphi.obu.domain.interactor.notification;

/**
 * Handles one message pushed for a vehicle.
 */
public interface PubNubProcessor {

    void process(String vehicleId, Object rawMsg);
}
