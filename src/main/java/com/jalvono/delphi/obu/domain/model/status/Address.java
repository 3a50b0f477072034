package com.jalvono.delphi.obu.domain.model.status;

/**
 * The stored street address of a vehicle's location: the point it describes, the locale it was
 * looked up in and its two display lines.
 */
public class Address {

    public double latitude;
    public double longitude;
    public String addressLocale;
    public String addressNumberStreet;
    public String addressCityState;

    public Address() {
    }

    public Address(double latitude, double longitude, String addressLocale, String addressNumberStreet, String addressCityState) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressLocale = addressLocale;
        this.addressNumberStreet = addressNumberStreet;
        this.addressCityState = addressCityState;
    }
}
