/*
 * Reverse-geocodes a coordinate into GeocoderResults through one GET request.
 * BaiduReverseGeocoderRestMethodFactory supplies the GeocoderParam, whose location fills the
 * template's {latitude} and {longitude} placeholders in buildURI. The RestClient and template are
 * injected. The reply is decoded with Gson into the same BDGeocoderRestResponse type the forward
 * geocoder uses, then mapped without any address text.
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

import java.net.URI;

public class BaiduReverseGeocoderRestMethod extends AbstractRestMethod<GeocoderResults> {

    private Gson gson = new Gson();
    private GeocoderParam geocoderParam;

    @Override
    protected String getLogTag() {
        return BaiduReverseGeocoderRestMethod.class.getSimpleName();
    }

    @Override
    protected GeocoderResults parseResponseBody(String responseBody) {
        BDGeocoderRestResponse bdGeocoderRestResponse = gson.fromJson(responseBody, BDGeocoderRestResponse.class);
        return mapChinaGeocoderRestResponse(bdGeocoderRestResponse);
    }

    private GeocoderResults mapChinaGeocoderRestResponse(BDGeocoderRestResponse bdGeocoderRestResponse) {
        // Unlike the forward geocoder, no query address is passed; the address argument is an
        // empty string.
        return GeocoderResults.fromChinaGeocoderRestResponse(bdGeocoderRestResponse, "");
    }

    @Override
    protected URI buildURI() {
        // geocoderParam.location must be non-null. Values go in through String.valueOf with no
        // encoding, so 39.915 becomes "39.915", but magnitudes below 0.001 take exponent form, so
        // 0.0001 becomes "1.0E-4".
        String replacedResourcePath = resourcePathUri.replace("{latitude}", String.valueOf(geocoderParam.location.latitude));
        replacedResourcePath = replacedResourcePath.replace("{longitude}", String.valueOf(geocoderParam.location.longitude));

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
    public BaiduReverseGeocoderRestMethod(RestClient restClient,
                                          @Named("BaiduReverseGeocoderResourcePath") String resourcePathUri,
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
