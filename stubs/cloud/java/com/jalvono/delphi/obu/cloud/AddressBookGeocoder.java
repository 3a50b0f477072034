package com.jalvono.delphi.obu.cloud;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cloud stand-in (test code, not part of the app): the device's geocoder (android.location.Geocoder,
 * a device service) for Robolectric, answering from the address data of a running stand-in's store
 * ("addresses", see ThirdPartyRoutes) as Google's geocoder would: a name lookup gives the places
 * whose text holds every word of the name, a location lookup the places nearest to the point.
 * Register it as a shadow (@Config(shadows = AddressBookGeocoder.class)) and give it the store
 * with {@link #answerFrom(Store)}; without a store it finds nothing.
 */
@Implements(Geocoder.class)
public class AddressBookGeocoder {

    private static volatile Store store;

    public static void answerFrom(Store addresses) {
        store = addresses;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        Store addresses = store;
        if (addresses != null) {
            for (JsonObject place : ThirdPartyRoutes.matching(addresses, locationName)) {
                if (found.size() == maxResults) {
                    break;
                }
                found.add(toAddress(place));
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(locationName, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        Store addresses = store;
        if (addresses != null) {
            List<JsonObject> places = addresses.list("addresses");
            ThirdPartyRoutes.sortByDistance(places, latitude, longitude);
            for (JsonObject place : places.subList(0, Math.min(maxResults, places.size()))) {
                found.add(toAddress(place));
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    private static Address toAddress(JsonObject place) {
        Address address = new Address(Locale.US);
        String number = Json.str(place, "street_number");
        String street = Json.str(place, "street");
        address.setFeatureName(Json.str(place, "name"));
        address.setSubThoroughfare(number);
        address.setThoroughfare(street);
        address.setAddressLine(0, number == null || number.isEmpty() ? street : number + " " + street);
        address.setSubLocality(Json.str(place, "district"));
        address.setLocality(Json.str(place, "city"));
        address.setAdminArea(Json.str(place, "province"));
        address.setLatitude(Double.parseDouble(Json.str(place, "latitude")));
        address.setLongitude(Double.parseDouble(Json.str(place, "longitude")));
        return address;
    }
}
