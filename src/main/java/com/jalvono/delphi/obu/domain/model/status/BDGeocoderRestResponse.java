/*
 * Holds the parsed reply of a geocoder lookup. It has one result with a latitude/longitude pair,
 * and the address is split into province, city, district, street and street number.
 */
package com.jalvono.delphi.obu.domain.model.status;

public class BDGeocoderRestResponse {
    public Result result;

    public static class Result {
        public AddressComponent addressComponent;
        public Location location;

        public static class Location{
            public double lat;
            public double lng;
        }

        public static class AddressComponent {
            public String city;
            public String district;
            public String province;
            public String street;
            public String street_number;
        }
    }

}
