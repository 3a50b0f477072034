package com.jalvono.delphi.obu.ui.login;

import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.ui.status.VehicleStatusActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import roboguice.util.Ln;

/**
 * Maps the screen a launch asked to open to ("openToScreen": status, alerts, health, location,
 * trips, geofences, ecodrive, keyfob, settings; any case) to its activity class. No name, an
 * unknown name, a screen this build lacks or one the user's permissions do not allow opens the
 * main screen, VehicleStatusActivity.
 */
final class ActivityMapper {

    private static final Map<String, String> SCREENS = new HashMap<String, String>();

    static {
        SCREENS.put("status", "com.jalvono.delphi.obu.ui.status.VehicleStatusActivity");
        SCREENS.put("alerts", "com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity");
        SCREENS.put("health", "com.jalvono.delphi.obu.ui.status.health.VehicleHealthActivity");
        SCREENS.put("location", "com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity");
        SCREENS.put("trips", "com.jalvono.delphi.obu.ui.trip.RecentTripActivity");
        SCREENS.put("geofences", "com.jalvono.delphi.obu.ui.map.geofence.GeofenceListActivity");
        SCREENS.put("ecodrive", "com.jalvono.delphi.obu.ui.ecodrive.EcoDriveActivity");
        SCREENS.put("keyfob", "com.jalvono.delphi.obu.ui.keyfob.KeyfobActivity");
        SCREENS.put("settings", "com.jalvono.delphi.obu.ui.settings.SettingsActivity");
    }

    private ActivityMapper() {
        throw new AssertionError();
    }

    static Class getClassFromString(String openTo, DelphiConfigurationManager configurationManager) {
        if (openTo == null) {
            return VehicleStatusActivity.class;
        }
        String screen = openTo.trim().toLowerCase(Locale.US);
        if (("ecodrive".equals(screen) && !configurationManager.isEcoDriveSupported())
                || ("keyfob".equals(screen) && !configurationManager.isAccessKeyfobSupported())) {
            return VehicleStatusActivity.class;
        }
        String className = SCREENS.get(screen);
        if (className != null) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                Ln.w("No screen %s in this build", className);
            }
        }
        return VehicleStatusActivity.class;
    }
}
