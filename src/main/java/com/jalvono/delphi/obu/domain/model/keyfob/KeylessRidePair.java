package com.jalvono.delphi.obu.domain.model.keyfob;

/**
 * A keyless-ride pairing of the user info: the OBU paired with a vehicle's keyfob receiver.
 */
public class KeylessRidePair {

    public String obuId;

    public String vehicleId;

    public String keyfobId;
}
