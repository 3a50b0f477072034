package com.jalvono.delphi.obu.domain.model.status;

/**
 * The stored static map image of a vehicle: the point it shows, the locale it was drawn in and
 * the URL of the image file.
 */
public class VehicleStaticMap {

    public double latitude;
    public double longitude;
    public String mapLocale;
    public String mapUrl;

    public VehicleStaticMap() {
    }

    public VehicleStaticMap(double latitude, double longitude, String mapLocale, String mapUrl) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.mapLocale = mapLocale;
        this.mapUrl = mapUrl;
    }
}
