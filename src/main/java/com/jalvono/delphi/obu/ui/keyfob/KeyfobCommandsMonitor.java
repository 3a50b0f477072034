package com.jalvono.delphi.obu.ui.keyfob;

import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand.KeylessRideGeneralizedCommand;

/**
 * Watches the keyfob commands a vehicle's OBU supports and tells its listener when they change.
 */
public interface KeyfobCommandsMonitor {

    /** Starts watching the commands stored for this user, vehicle and OBU. */
    void startMonitoring(String userId, String vehicleId, String obuId);

    /** The command to send for a keyfob button, or null when the vehicle does not support it. */
    KeylessRideCommand getSupportedCommand(KeylessRideGeneralizedCommand command);

    /** Hears of each change of the supported commands. */
    interface KeyfobCommandsMonitorListener {
        void onCommandsUpdated();
    }
}
