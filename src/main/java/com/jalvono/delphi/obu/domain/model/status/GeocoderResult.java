package com.jalvono.delphi.obu.domain.model.status;

import android.text.TextUtils;

/**
 * One place a geocoder found: its name, its address as a street line and a city/state line, and
 * its coordinates in degrees.
 */
public class GeocoderResult {

    public String name;
    public String addressNumberStreet;
    public String addressCityState;
    public double latitude;
    public double longitude;

    public GeocoderResult() {
    }

    public GeocoderResult(String name, String addressNumberStreet, String addressCityState, double latitude, double longitude) {
        this.name = name;
        this.addressNumberStreet = addressNumberStreet;
        this.addressCityState = addressCityState;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The non-empty address lines joined by ", ", e.g. "1 Main St, Springfield IL"; "" when there
     * are none.
     */
    public String getFormattedAddress() {
        StringBuilder builder = new StringBuilder();
        for (String line : new String[] { addressNumberStreet, addressCityState }) {
            if (!TextUtils.isEmpty(line)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(line);
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "GeocoderResult | name: " + name + " | street: " + addressNumberStreet + " | cityState: "
                + addressCityState + " | latitude: " + latitude + " | longitude: " + longitude;
    }
}
