package com.jalvono.delphi.obu.domain.model.status;

import android.text.TextUtils;

import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.location.BDSearchAddressRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The places a geocoder returned, best match first, mapped from the Android geocoder's or the
 * Baidu services' own shapes. A missing or empty answer gives an empty list, never null.
 */
public class GeocoderResults implements Resource {

    public final List<GeocoderResult> results = new ArrayList<GeocoderResult>();

    public GeocoderResults() {
    }

    public boolean isEmpty() {
        return results.isEmpty();
    }

    /**
     * The best match, or null when nothing was found.
     */
    public GeocoderResult first() {
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * Maps addresses from android.location.Geocoder: the first address line is the street line;
     * the locality, admin area and postal code (those present) form the city/state line, e.g.
     * "Springfield, IL 62701". A feature name that only repeats the house number is not used as
     * the name.
     */
    public static GeocoderResults fromAndroidAddresses(List<android.location.Address> addresses) {
        GeocoderResults geocoderResults = new GeocoderResults();
        if (addresses != null) {
            for (android.location.Address address : addresses) {
                if (address == null) {
                    continue;
                }
                String street = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                if (TextUtils.isEmpty(street)) {
                    street = join(" ", address.getSubThoroughfare(), address.getThoroughfare());
                }
                String cityState = join(", ", address.getLocality(), join(" ", address.getAdminArea(), address.getPostalCode()));
                String name = address.getFeatureName();
                if (name == null || name.equals(address.getSubThoroughfare())) {
                    name = street;
                }
                geocoderResults.results.add(new GeocoderResult(name, street, cityState,
                        address.hasLatitude() ? address.getLatitude() : 0, address.hasLongitude() ? address.getLongitude() : 0));
            }
        }
        return geocoderResults;
    }

    /**
     * Maps a Baidu place search: each result keeps its name, its address as the street line and
     * its location.
     */
    public static GeocoderResults fromBDSearchAddressRestResponse(BDSearchAddressRestResponse response) {
        GeocoderResults geocoderResults = new GeocoderResults();
        if (response != null && response.results != null) {
            for (BDSearchAddressRestResponse.Result result : response.results) {
                if (result == null) {
                    continue;
                }
                double lat = result.location != null ? result.location.lat : 0;
                double lng = result.location != null ? result.location.lng : 0;
                geocoderResults.results.add(new GeocoderResult(result.name, result.address, "", lat, lng));
            }
        }
        return geocoderResults;
    }

    /**
     * Maps a Baidu geocoder answer to one result: street and number form the street line,
     * district, city and province the city/state line; the name is the address asked for, or the
     * street line when none was asked (a reverse lookup).
     */
    public static GeocoderResults fromChinaGeocoderRestResponse(BDGeocoderRestResponse response, String address) {
        GeocoderResults geocoderResults = new GeocoderResults();
        if (response != null && response.result != null) {
            BDGeocoderRestResponse.Result result = response.result;
            String street = null;
            String cityState = null;
            if (result.addressComponent != null) {
                street = join(" ", result.addressComponent.street, result.addressComponent.street_number);
                cityState = join(", ", result.addressComponent.district, result.addressComponent.city,
                        result.addressComponent.province);
            }
            double lat = result.location != null ? result.location.lat : 0;
            double lng = result.location != null ? result.location.lng : 0;
            String name = TextUtils.isEmpty(address) ? street : address;
            geocoderResults.results.add(new GeocoderResult(name, street, cityState, lat, lng));
        }
        return geocoderResults;
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
