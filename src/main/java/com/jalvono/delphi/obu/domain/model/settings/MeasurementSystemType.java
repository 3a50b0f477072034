package com.jalvono.delphi.obu.domain.model.settings;

/**
 * The user's system of measurement: imperial (miles, Fahrenheit) or metric (kilometres, Celsius).
 */
public enum MeasurementSystemType {
    IMPERIAL, METRIC;

    /**
     * The type named by a setting value, ignoring case (for example "Imperial"); METRIC for any
     * other value, including null.
     */
    public static MeasurementSystemType fromValue(String value) {
        return value != null && IMPERIAL.name().equalsIgnoreCase(value.trim()) ? IMPERIAL : METRIC;
    }
}
