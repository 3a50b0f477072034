/*
 * Holds the parsed reply of an address search: an array of results, each with a name, an address
 * and a latitude/longitude pair.
 */
package com.jalvono.delphi.obu.domain.model.location;

public class BDSearchAddressRestResponse {
    public Result[] results;
    public static class Result{
        public String address;
        public Location location;
        public String name;

        public static class Location{
            public double lat;
            public double lng;
        }
    }
}
