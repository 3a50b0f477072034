/*
 * Normalised screen names are looked up in a fixed table. The two optional screens, ecodrive and
 * keyfob, are first checked against the configuration manager and fall back to the status screen
 * when turned off. Every path returns a class, never null, and the class itself cannot be
 * instantiated.
 */
package com.jalvono.delphi.obu.ui.login;

import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity;
import com.jalvono.delphi.obu.ui.ecodrive.EcoDriveActivity;
import com.jalvono.delphi.obu.ui.keyfob.KeyfobActivity;
import com.jalvono.delphi.obu.ui.map.geofence.GeofenceListActivity;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;
import com.jalvono.delphi.obu.ui.settings.SettingsActivity;
import com.jalvono.delphi.obu.ui.status.VehicleStatusActivity;
import com.jalvono.delphi.obu.ui.status.health.VehicleHealthActivity;
import com.jalvono.delphi.obu.ui.trip.RecentTripActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the screen a launch asked to open to ("openToScreen": status, alerts, health, location,
 * trips, geofences, ecodrive, keyfob, settings; any case) to its activity class. No name, an
 * unknown name or a screen the user's permissions do not allow opens the main screen,
 * VehicleStatusActivity.
 */
final class ActivityMapper {

    /**
     * Keys are lower case to match the normalised lookup in getClassFromString. The table is
     * filled once when the class loads and never changed after.
     */
    private static final Map<String, Class<?>> SCREENS = new HashMap<String, Class<?>>();

    static {
        SCREENS.put("status", VehicleStatusActivity.class);
        SCREENS.put("alerts", VehicleAlertActivity.class);
        SCREENS.put("health", VehicleHealthActivity.class);
        SCREENS.put("location", LocationActivity.class);
        SCREENS.put("trips", RecentTripActivity.class);
        SCREENS.put("geofences", GeofenceListActivity.class);
        SCREENS.put("ecodrive", EcoDriveActivity.class);
        SCREENS.put("keyfob", KeyfobActivity.class);
        SCREENS.put("settings", SettingsActivity.class);
    }

    private ActivityMapper() {
        // Also stops instantiation by reflection from inside the class.
        throw new AssertionError();
    }

    static Class getClassFromString(String openTo, DelphiConfigurationManager configurationManager) {
        // No requested screen means the main status screen.
        if (openTo == null) {
            return VehicleStatusActivity.class;
        }
        // Locale.US keeps lowercasing independent of the device language, so " KeyFob " becomes
        // "keyfob" on every device.
        String screen = openTo.trim().toLowerCase(Locale.US);
        // Checked before the table lookup, so a turned-off screen never opens even though its
        // class is mapped.
        if (("ecodrive".equals(screen) && !configurationManager.isEcoDriveSupported())
                || ("keyfob".equals(screen) && !configurationManager.isAccessKeyfobSupported())) {
            return VehicleStatusActivity.class;
        }
        Class<?> screenClass = SCREENS.get(screen);
        // Unknown names fall back to the status screen.
        return screenClass != null ? screenClass : VehicleStatusActivity.class;
    }
}
