package com.jalvono.delphi.obu.data.preference.configuration;

import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapDimensions;

/**
 * The signed-in user's display settings, kept on the device: theme, map provider, time format,
 * measurement system, default map position, tenant labels and limits from the user data the cloud
 * returns, and the static map size reported by the dashboard page.
 */
public interface UserConfigurationManager {

    ThemeType getUserTheme();

    /**
     * Stores the theme by its name; an unknown or empty name keeps the default theme.
     */
    void setUserTheme(String theme);

    void resetThemeToDefault();

    String getMapProvider();

    void setMapProvider(String mapProvider);

    /**
     * A SimpleDateFormat pattern for times of day.
     */
    String getTimeFormat();

    /**
     * Stores the profile's time format: "12" or "24" (hour clock), or a pattern.
     */
    void setTimeFormat(String timeFormat);

    MeasurementSystemType getMeasurementSystemType();

    void setMeasurementSystem(String measurementSystem);

    /**
     * Where a map opens when the vehicle's location is not known.
     */
    LatLon getUnknownMapCoordinates();

    void setUnknownMapCoordinates(LatLon coordinates);

    boolean shouldShowGeofencesOnMap();

    void setShowGeofencesOnMap(boolean show);

    StaticMapDimensions getStaticMapDimensions();

    void setStaticMapDimensions(int width, int height);

    String getTermsOfServiceLabelToken();

    void setTermsOfServiceLabelToken(String token);

    String getEmergencyNumberLabelToken();

    void setEmergencyNumberLabelToken(String token);

    /** The phone number of the emergency call; null when none is configured. */
    String getEmergencyNumber();

    void setEmergencyNumber(String emergencyNumber);

    void setMaxVehiclesToShowOnMap(int maxVehicles);

    void setSMSNumberFormattingHint(String hint);

    void setReportTimeoutInterval(int minutes);
}
