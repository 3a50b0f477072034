/*
 * Downloads a map thumbnail image for a point and zoom level and returns its raw bytes as a
 * ByteArrayResource instead of parsing text. The latitude and longitude from the injected
 * MapThumbnailParam are run through ChinaMapUtils.convertFromGCJ02ToBaidu09 before being placed in
 * the template along with the zoom level. buildResult is overridden to read the response's byte
 * body directly, bypassing the text parser, which returns null.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.rest.AbstractRestMethod;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.Response;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.domain.model.status.ByteArrayResource;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.ui.chinamap.util.ChinaMapUtils;

import java.net.URI;

public class BaiduMapsStaticImageRestMethod extends AbstractRestMethod<ByteArrayResource> {

    // Baidu Static Map API

    @Override
    protected String getLogTag() {
        return BaiduMapsStaticImageRestMethod.class.getSimpleName();
    }

    @Override
    protected ByteArrayResource parseResponseBody(String responseBody) {
        // buildResult below reads response.body as bytes without calling this, so the null here
        // does not become the result.
        return null;
    }

    protected ByteArrayResource parseResponseBodyAsByteArray(byte[] responseBody) {

        return new ByteArrayResource(responseBody);
    }

    @Override
    protected URI buildURI() {
        String replacedResourcePath = resourcePathString;

        // Degrees are scaled to integer millionths for GeoPoint. The cast truncates toward zero,
        // so 31.2304567 becomes 31230456 and any precision beyond six decimals is dropped.
        GeoPoint baidu09Geopoint = ChinaMapUtils.convertFromGCJ02ToBaidu09(new GeoPoint((int) (mapThumbnailParam.latitude * 1E6), (int) (mapThumbnailParam.longitude * 1E6)));
        // Dividing by 1E6 restores degrees, so 31230456 gives 31.230456.
        double latitude = baidu09Geopoint.getLatitudeE6() / 1E6;
        double longitude = baidu09Geopoint.getLongitudeE6() / 1E6;

        replacedResourcePath = replacedResourcePath.replace("{latitude}", String.valueOf(latitude));
        replacedResourcePath = replacedResourcePath.replace("{longitude}", String.valueOf(longitude));
        // Every occurrence of each placeholder is substituted. Latitude and longitude are the
        // converted values, not the ones held in mapThumbnailParam.
        replacedResourcePath = replacedResourcePath.replace("{zoomLevel}", String.valueOf(mapThumbnailParam.zoomLevel));

        return URI.create(replacedResourcePath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    @Override
    protected RestMethodResult buildResult(Response response) {
        int status = response.statusCode;
        String statusMsg = "";
        ByteArrayResource resource = null;

        // A positive status is parsed as a byte body. A zero or negative status skips parsing and
        // reports the response's failedMessage with a null resource.
        if (status > 0) {
            try {
                resource = parseResponseBodyAsByteArray(response.body);

            } catch (Exception ex) {
                // A parse failure is folded into the result as status -1 with the exception
                // message, so the exception does not leave this method.
                status = -1;
                statusMsg = ex.getMessage();
            }
        } else {
            statusMsg = response.failedMessage;
        }

        // A result object is returned on every path, with a null resource whenever parsing was
        // skipped or failed.
        return new RestMethodResult<ByteArrayResource>(status, statusMsg, resource);
    }

    //Dependency Injection ..................

    protected String resourcePathString;
    private RestClient restClient;
    private MapThumbnailParam mapThumbnailParam;

    /**
     * Guice supplies the client and the template bound under BaiduMapsStaticImageResourcePath;
     * only the MapThumbnailParam comes from the factory call.
     */
    @Inject
    public BaiduMapsStaticImageRestMethod(RestClient restClient,
                                          @Named("BaiduMapsStaticImageResourcePath") String resourcePathString,
                                          @Assisted("mapThumbnailParam") MapThumbnailParam mapThumbnailParam) {
        this.restClient = restClient;
        this.resourcePathString = resourcePathString;

        this.mapThumbnailParam = mapThumbnailParam;
    }

    @Override
    protected RestClient getRestClient() {
        return restClient;
    }

}
