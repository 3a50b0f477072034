/*
 * Builds and parses a GET request that searches for an address around a known centre point, and
 * turns the JSON reply into GeocoderResults. Guice creates each instance through
 * BDSearchAddressRestMethodFactory, which supplies the GeocoderParam; the RestClient and the named
 * resource-path template come from bindings. buildURI fills the template's {address} and
 * {location} placeholders from that parameter. buildRequest wraps the URI in a GET, and
 * parseResponseBody maps the Gson-decoded body.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.rest.AbstractRestMethod;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.domain.model.location.BDSearchAddressRestResponse;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import roboguice.util.Ln;

public class BDSearchAddressRestMethod extends AbstractRestMethod<GeocoderResults> {

    /**
     * One Gson per instance, used only by parseResponseBody to decode the reply into
     * BDSearchAddressRestResponse.
     */
    private Gson gson = new Gson();
    private GeocoderParam geocoderParam;

    @Override
    protected String getLogTag() {
        return BDSearchAddressRestMethod.class.getSimpleName();
    }

    @Override
    protected GeocoderResults parseResponseBody(String responseBody) {
        BDSearchAddressRestResponse bdSearchAddressRestResponse = gson.fromJson(responseBody, BDSearchAddressRestResponse.class);
        return mapBDSearchAddressRestResponse(bdSearchAddressRestResponse);
    }

    private GeocoderResults mapBDSearchAddressRestResponse(BDSearchAddressRestResponse bdSearchAddressRestResponse) {
        return GeocoderResults.fromBDSearchAddressRestResponse(bdSearchAddressRestResponse);
    }

    @Override
    protected URI buildURI() {
        String urlEncodedAddress;
        try {
            // UTF-8 form encoding turns spaces into '+' and escapes reserved characters, so "Main
            // St & 5th" becomes "Main+St+%26+5th" and cannot split the query string.
            urlEncodedAddress = URLEncoder.encode(geocoderParam.address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Ln.d(e, "Failed to url encode address %s", geocoderParam.address);

            // The checked exception is wrapped as IllegalArgumentException, the same type thrown
            // for a missing origin and by URI.create for a malformed result.
            throw new IllegalArgumentException("Failed to url encode address", e);
        }

        String searchCenter;
        // The origin is required, since without it no URI is built. It is written as
        // "latitude,longitude", so 39.9 and 116.4 give "39.9,116.4", and it is inserted without
        // encoding.
        if (geocoderParam.origin != null) {
            searchCenter = geocoderParam.origin.latitude + "," + geocoderParam.origin.longitude;
        } else {
            throw new IllegalArgumentException("Search Address Center is unknown");
        }

        // String.replace substitutes every occurrence of a placeholder, and a template lacking one
        // is left unchanged for that part.
        String replacedResourcePath = resourcePathUri.replace("{address}", urlEncodedAddress);
        replacedResourcePath = replacedResourcePath.replace("{location}", searchCenter);

        return URI.create(replacedResourcePath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    // ---------- Dependency Injection -------------------------------------------

    private String resourcePathUri;
    private RestClient restClient;

    /**
     * Guice supplies the client and the template bound under BaiduSearchAddressResourcePath; only
     * the GeocoderParam comes from the factory call.
     */
    @Inject
    public BDSearchAddressRestMethod(RestClient restClient,
                                     @Named("BaiduSearchAddressResourcePath") String resourcePathUri,
                                     @Assisted("geoCoderParam") GeocoderParam geocoderParam) {
        this.restClient = restClient;
        this.resourcePathUri = resourcePathUri;

        this.geocoderParam = geocoderParam;
    }

    @Override
    protected RestClient getRestClient() {
        return restClient;
    }

}
