/*
 * Stores each setting under its own key in one SharedPreferences file and reads it back with a
 * fallback for that setting. String settings go through putString, so passing null clears the key
 * and the getter's fallback applies again. Theme names pass through toTheme on both write and
 * read, so setUserTheme only ever writes a known ThemeType name, and an unreadable stored value
 * yields the injected default. The map position is kept as three float keys written and removed
 * together, and whether the latitude key is present decides between the stored position and the
 * world view.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapDimensions;

/**
 * Keeps the user's display settings in the private preferences file "UserConfiguration". Getters
 * fall back to the defaults (theme and time format from the settings, metric, the whole world as
 * map position, geofences shown) while nothing is stored.
 */
@Singleton
public class UserConfigurationManagerImpl implements UserConfigurationManager {

    /**
     * Package-private, so code in this package can name the same file, which is opened with
     * MODE_PRIVATE.
     */
    static final String PREFERENCES_NAME = "UserConfiguration";

    /**
     * Preference keys; renaming one leaves values stored under the old key unreadable by these
     * getters.
     */
    private static final String THEME = "theme";
    private static final String MAP_PROVIDER = "mapProvider";
    private static final String TIME_FORMAT = "timeFormat";
    private static final String MEASUREMENT_SYSTEM = "measurementSystem";
    private static final String UNKNOWN_MAP_LATITUDE = "unknownMapLatitude";
    private static final String UNKNOWN_MAP_LONGITUDE = "unknownMapLongitude";
    private static final String UNKNOWN_MAP_ZOOM = "unknownMapZoom";
    private static final String SHOW_GEOFENCES_ON_MAP = "showGeofencesOnMap";
    private static final String STATIC_MAP_WIDTH = "staticMapWidth";
    private static final String STATIC_MAP_HEIGHT = "staticMapHeight";
    private static final String TERMS_OF_SERVICE_LABEL_TOKEN = "termsOfServiceLabelToken";
    private static final String EMERGENCY_NUMBER_LABEL_TOKEN = "emergencyNumberLabelToken";
    private static final String EMERGENCY_NUMBER = "emergencyNumber";
    private static final String MAX_VEHICLES_ON_MAP = "maxVehiclesToShowOnMap";
    private static final String SMS_NUMBER_FORMATTING_HINT = "smsNumberFormattingHint";
    private static final String REPORT_TIMEOUT_INTERVAL = "reportTimeoutInterval";

    /**
     * Stored values "12" and "24", compared after trimming, map to the two date patterns below;
     * see getTimeFormat.
     */
    private static final String TWELVE_HOUR_CLOCK = "12";
    private static final String TWELVE_HOUR_PATTERN = "h:mm a";
    private static final String TWENTY_FOUR_HOUR_CLOCK = "24";
    private static final String TWENTY_FOUR_HOUR_PATTERN = "HH:mm";

    /** Zoom level that shows the whole world. */
    private static final float WORLD_ZOOM = 2f;

    private final SharedPreferences sharedPreferences;
    /**
     * Never null: an empty or unknown injected name falls back to ThemeType.delphi.
     */
    private final ThemeType defaultTheme;
    /**
     * Returned as is when no time format is stored or the stored one is empty.
     */
    private final String defaultTimeFormat;

    @Inject
    public UserConfigurationManagerImpl(Context context,
                                        @Named("theme.default") String defaultTheme,
                                        @Named("timeFormat.default") String defaultTimeFormat) {
        this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Matched after trimming and ignoring case, so " Delphi " resolves to ThemeType.delphi; an
        // empty or unknown name gives null and the fixed delphi theme is used.
        ThemeType theme = toTheme(defaultTheme);
        this.defaultTheme = theme != null ? theme : ThemeType.delphi;
        this.defaultTimeFormat = defaultTimeFormat;
    }

    @Override
    public ThemeType getUserTheme() {
        // A stored name that matches no ThemeType also yields the default instead of failing.
        ThemeType theme = toTheme(sharedPreferences.getString(THEME, null));
        return theme != null ? theme : defaultTheme;
    }

    @Override
    public void setUserTheme(String theme) {
        // Unknown or empty names remove the key rather than being stored; a known name is stored
        // in its enum spelling, e.g. "DELPHI" is stored as "delphi".
        ThemeType themeType = toTheme(theme);
        if (themeType == null) {
            resetThemeToDefault();
        } else {
            putString(THEME, themeType.name());
        }
    }

    @Override
    public void resetThemeToDefault() {
        SharedPreferencesCompat.apply(sharedPreferences.edit().remove(THEME));
    }

    @Override
    public String getMapProvider() {
        // Null when nothing was stored; no default applies here.
        return sharedPreferences.getString(MAP_PROVIDER, null);
    }

    @Override
    public void setMapProvider(String mapProvider) {
        putString(MAP_PROVIDER, mapProvider);
    }

    /**
     * The profile's "12" or "24" (hour clock) gives "h:mm a" or "HH:mm"; any other stored value is
     * taken as a pattern itself.
     */
    @Override
    public String getTimeFormat() {
        String timeFormat = sharedPreferences.getString(TIME_FORMAT, null);
        // Null or "" count as not set. A whitespace-only value such as "  " is not empty to
        // TextUtils: it is trimmed only for the comparisons below and is returned untrimmed, since
        // it matches neither clock.
        if (TextUtils.isEmpty(timeFormat)) {
            return defaultTimeFormat;
        } else if (TWELVE_HOUR_CLOCK.equals(timeFormat.trim())) {
            return TWELVE_HOUR_PATTERN;
        } else if (TWENTY_FOUR_HOUR_CLOCK.equals(timeFormat.trim())) {
            return TWENTY_FOUR_HOUR_PATTERN;
        }
        return timeFormat;
    }

    @Override
    public void setTimeFormat(String timeFormat) {
        putString(TIME_FORMAT, timeFormat);
    }

    @Override
    public MeasurementSystemType getMeasurementSystemType() {
        // Passes null when nothing is stored, so fromValue's handling of null or unknown values
        // decides the result.
        return MeasurementSystemType.fromValue(sharedPreferences.getString(MEASUREMENT_SYSTEM, null));
    }

    @Override
    public void setMeasurementSystem(String measurementSystem) {
        putString(MEASUREMENT_SYSTEM, measurementSystem);
    }

    @Override
    public LatLon getUnknownMapCoordinates() {
        // Only latitude is checked because setUnknownMapCoordinates writes and removes all three
        // keys together; without it, position 0,0 at zoom 2 shows the world.
        if (!sharedPreferences.contains(UNKNOWN_MAP_LATITUDE)) {
            return new LatLon(0d, 0d, WORLD_ZOOM);
        }
        // Values come back as floats, so only about seven significant digits of the original
        // double coordinates survive.
        return new LatLon(sharedPreferences.getFloat(UNKNOWN_MAP_LATITUDE, 0f),
                sharedPreferences.getFloat(UNKNOWN_MAP_LONGITUDE, 0f),
                sharedPreferences.getFloat(UNKNOWN_MAP_ZOOM, WORLD_ZOOM));
    }

    @Override
    public void setUnknownMapCoordinates(LatLon coordinates) {
        // Null clears the stored position, so the next read returns the world view.
        if (coordinates == null) {
            SharedPreferencesCompat.apply(sharedPreferences.edit().remove(UNKNOWN_MAP_LATITUDE)
                    .remove(UNKNOWN_MAP_LONGITUDE).remove(UNKNOWN_MAP_ZOOM));
        } else {
            // Latitude and longitude are narrowed to float; a zoom of 0 or below, or NaN, is
            // replaced by 2, so this method never stores a non-positive zoom.
            SharedPreferencesCompat.apply(sharedPreferences.edit()
                    .putFloat(UNKNOWN_MAP_LATITUDE, (float) coordinates.latitude)
                    .putFloat(UNKNOWN_MAP_LONGITUDE, (float) coordinates.longitude)
                    .putFloat(UNKNOWN_MAP_ZOOM, coordinates.zoomLevel > 0 ? coordinates.zoomLevel : WORLD_ZOOM));
        }
    }

    @Override
    public boolean shouldShowGeofencesOnMap() {
        // True when the key was never written.
        return sharedPreferences.getBoolean(SHOW_GEOFENCES_ON_MAP, true);
    }

    @Override
    public void setShowGeofencesOnMap(boolean show) {
        SharedPreferencesCompat.apply(sharedPreferences.edit().putBoolean(SHOW_GEOFENCES_ON_MAP, show));
    }

    @Override
    public StaticMapDimensions getStaticMapDimensions() {
        StaticMapDimensions dimensions = new StaticMapDimensions();
        // 0 for a side means nothing was stored; callers get 0x0 rather than null.
        dimensions.width = sharedPreferences.getInt(STATIC_MAP_WIDTH, 0);
        dimensions.height = sharedPreferences.getInt(STATIC_MAP_HEIGHT, 0);
        return dimensions;
    }

    @Override
    public void setStaticMapDimensions(int width, int height) {
        // Both sides go into one edit, so they are written together.
        SharedPreferencesCompat.apply(sharedPreferences.edit().putInt(STATIC_MAP_WIDTH, width)
                .putInt(STATIC_MAP_HEIGHT, height));
    }

    @Override
    public String getTermsOfServiceLabelToken() {
        return sharedPreferences.getString(TERMS_OF_SERVICE_LABEL_TOKEN, null);
    }

    @Override
    public void setTermsOfServiceLabelToken(String token) {
        putString(TERMS_OF_SERVICE_LABEL_TOKEN, token);
    }

    @Override
    public String getEmergencyNumberLabelToken() {
        return sharedPreferences.getString(EMERGENCY_NUMBER_LABEL_TOKEN, null);
    }

    @Override
    public void setEmergencyNumberLabelToken(String token) {
        putString(EMERGENCY_NUMBER_LABEL_TOKEN, token);
    }

    @Override
    public String getEmergencyNumber() {
        return sharedPreferences.getString(EMERGENCY_NUMBER, null);
    }

    @Override
    public void setEmergencyNumber(String emergencyNumber) {
        putString(EMERGENCY_NUMBER, emergencyNumber);
    }

    @Override
    public void setMaxVehiclesToShowOnMap(int maxVehicles) {
        // Stored as given, with no range check.
        SharedPreferencesCompat.apply(sharedPreferences.edit().putInt(MAX_VEHICLES_ON_MAP, maxVehicles));
    }

    @Override
    public void setSMSNumberFormattingHint(String hint) {
        putString(SMS_NUMBER_FORMATTING_HINT, hint);
    }

    @Override
    public void setReportTimeoutInterval(int minutes) {
        // A count of minutes, stored without a range check.
        SharedPreferencesCompat.apply(sharedPreferences.edit().putInt(REPORT_TIMEOUT_INTERVAL, minutes));
    }

    /**
     * A null value removes the key, so the getter's default applies again.
     */
    private void putString(String key, String value) {
        if (value == null) {
            SharedPreferencesCompat.apply(sharedPreferences.edit().remove(key));
        } else {
            // An empty string is stored as is; getTimeFormat treats it as not set, while the other
            // string getters return it unchanged.
            SharedPreferencesCompat.apply(sharedPreferences.edit().putString(key, value));
        }
    }

    /**
     * The theme with this name, ignoring case; null for an empty or unknown name.
     */
    private static ThemeType toTheme(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (ThemeType theme : ThemeType.values()) {
                // The first constant in declaration order whose name equals the trimmed input,
                // ignoring case, wins.
                if (theme.name().equalsIgnoreCase(name.trim())) {
                    return theme;
                }
            }
        }
        return null;
    }
}
