package com.jalvono.delphi.obu.domain.model.settings;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The mobile devices paired with one OBU of a user. As a request it names the user and the OBU;
 * as the answer it also lists the devices.
 */
public class PairedDevices implements Resource {

    public String userId;

    public String obuId;

    public List<ExtendedPairedDevice> pairedDevices;

    public PairedDevices() {
    }

    public PairedDevices(String userId, String obuId) {
        this.userId = userId;
        this.obuId = obuId;
    }
}
