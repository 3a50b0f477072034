package com.jalvono.delphi.obu.domain.model.status;

/**
 * What a geocoder is asked: an address text to look up (forward geocoding, optionally searched
 * near origin) or a location to describe (reverse geocoding).
 */
public class GeocoderParam {

    /**
     * The address text of a forward lookup or search.
     */
    public String address;
    /**
     * The point a search is centred on; may be null when the search has no centre.
     */
    public LatLon origin;
    /**
     * The point a reverse lookup describes.
     */
    public LatLon location;

    public GeocoderParam() {
    }
}
