package com.jalvono.delphi.obu.domain.model.keyfob;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The keyfob commands one OBU supports for a user's vehicle.
 */
public class KeyfobSupportedCommandsDetail implements Resource {

    public String userId;

    public String vehicleId;

    public String obuId;

    public List<KeyfobCommand> keyfobCommands;
}
