/*
 * Forward-geocodes a free-text address with a single GET request and converts the JSON reply into
 * GeocoderResults. Instances come from BaiduForwardGeocoderRestMethodFactory, which supplies the
 * GeocoderParam; the RestClient and resource-path template are injected. buildURI substitutes only
 * the encoded address into the template. parseResponseBody decodes the body with Gson and maps it
 * together with the original address text.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.rest.AbstractRestMethod;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.domain.model.status.BDGeocoderRestResponse;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import roboguice.util.Ln;

public class BaiduForwardGeocoderRestMethod extends AbstractRestMethod<GeocoderResults> {

    private Gson gson = new Gson();
    /**
     * Supplied per instance through the factory and read both when building the URI and when
     * mapping the response.
     */
    private GeocoderParam geocoderParam;

    @Override
    protected String getLogTag() {
        return BaiduForwardGeocoderRestMethod.class.getSimpleName();
    }

    @Override
    protected GeocoderResults parseResponseBody(String responseBody) {
        BDGeocoderRestResponse bdGeocoderRestResponse = gson.fromJson(responseBody, BDGeocoderRestResponse.class);
        return mapChinaGeocoderRestResponse(bdGeocoderRestResponse);
    }

    private GeocoderResults mapChinaGeocoderRestResponse(BDGeocoderRestResponse bdGeocoderRestResponse) {
        // Passes the unencoded query address along with the decoded reply, whereas the reverse
        // geocoder passes an empty string here.
        return GeocoderResults.fromChinaGeocoderRestResponse(bdGeocoderRestResponse, geocoderParam.address);
    }

    @Override
    protected URI buildURI() {
        String urlEncodedAddress;
        try {
            // UTF-8 form encoding, so "Av. Paulista 1000" becomes "Av.+Paulista+1000" and the
            // address cannot add or break query parameters.
            urlEncodedAddress = URLEncoder.encode(geocoderParam.address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Ln.d(e, "Failed to url encode address %s", geocoderParam.address);

            // Wrapped as an unchecked IllegalArgumentException, the same type URI.create throws
            // for a malformed result.
            throw new IllegalArgumentException("Failed to url encode address", e);
        }

        // Every {address} occurrence is replaced. No centre point is needed, unlike the geofence
        // address search, which requires an origin.
        String replacedResourcePath = resourcePathUri.replace("{address}", urlEncodedAddress);

        return URI.create(replacedResourcePath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    // ---------- Dependency Injection -------------------------------------------

    private String resourcePathUri;
    private RestClient restClient;

    @Inject
    public BaiduForwardGeocoderRestMethod(RestClient restClient,
                                          @Named("BaiduForwardGeocoderResourcePath") String resourcePathUri,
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
