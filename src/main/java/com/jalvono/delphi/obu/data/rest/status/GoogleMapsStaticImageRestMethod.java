/*
 * Downloads a static map image. The injected path template gets language, position, zoom, size and
 * API key substituted, a GET is sent, and the raw response bytes are wrapped in a
 * ByteArrayResource. It extends AbstractRestMethod directly, so it returns its own RestClient from
 * getRestClient. It also builds its own result from the byte body rather than going through the
 * string-based parseResponseBody.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.AbstractRestMethod;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.Response;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.domain.model.status.ByteArrayResource;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;

import java.net.URI;

public class GoogleMapsStaticImageRestMethod extends AbstractRestMethod<ByteArrayResource> {
    /**
     * Held here and handed back through getRestClient.
     */
    private RestClient restClient;
    protected String resourcePathString;

    private MapThumbnailParam mapThumbnailParam;
    private String apiKey;
    private String userLanguage;

    @Inject
    public GoogleMapsStaticImageRestMethod(RestClient restClient,
                                           @Named("GoogleMapsStaticImageResourcePath") String resourcePathString,
                                           @Assisted("mapThumbnailParam") MapThumbnailParam mapThumbnailParam,
                                           @Assisted("apiKey") String apiKey,
                                           AppConfigurationManager appConfigurationManager) {
        this.restClient = restClient;
        this.resourcePathString = resourcePathString;
        this.mapThumbnailParam = mapThumbnailParam;
        this.apiKey = apiKey;

        // Read once at construction, so this object keeps the locale that was current at that
        // time.
        userLanguage = appConfigurationManager.retrieveAppLocale();
    }

    @Override
    protected String getLogTag() {
        return GoogleMapsStaticImageRestMethod.class.getSimpleName();
    }

    @Override
    protected ByteArrayResource parseResponseBody(String responseBody) {
        // Image bodies are binary, so buildResult reads the bytes through
        // parseResponseBodyAsByteArray instead.
        return null;
    }

    protected ByteArrayResource parseResponseBodyAsByteArray(byte[] responseBody) {
        return new ByteArrayResource(responseBody);
    }

    @Override
    protected URI buildURI() {
        String replacedResourcePath = resourcePathString;
        // Each replace swaps every occurrence; a null language or apiKey makes replace throw
        // NullPointerException.
        replacedResourcePath = replacedResourcePath.replace("{language}",userLanguage);

        replacedResourcePath = replacedResourcePath.replace("{latitude}",String.valueOf(mapThumbnailParam.latitude));
        replacedResourcePath = replacedResourcePath.replace("{longitude}",String.valueOf(mapThumbnailParam.longitude));
        replacedResourcePath = replacedResourcePath.replace("{zoomLevel}",String.valueOf(mapThumbnailParam.zoomLevel));
        // Width and height are joined with an x, so 320 and 240 give 320x240.
        replacedResourcePath = replacedResourcePath.replace("{mapSize}",String.valueOf(mapThumbnailParam.width) + "x" + String.valueOf(mapThumbnailParam.height));
        replacedResourcePath = replacedResourcePath.replace("{apiKey}",apiKey);

        return URI.create(replacedResourcePath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }

    @Override
    protected RestMethodResult<ByteArrayResource> buildResult(final Response response) {
        int status = response.statusCode;
        String statusMsg = "";
        ByteArrayResource resource=null;
        // A positive status means a response arrived and its bytes are wrapped. Zero or negative
        // takes failedMessage as the message and leaves the resource null.
        if(status > 0) {
            try {
                resource = parseResponseBodyAsByteArray(response.body);
            } catch (Exception ex) {
                // A wrapping failure is reported as status -1 with the exception's message.
                status = -1;
                statusMsg = ex.getMessage();
            }
        } else {
            statusMsg = response.failedMessage;
        }
        return new RestMethodResult<>(status, statusMsg, resource);
    }

    @Override
    protected RestClient getRestClient() {
        return restClient;
    }
}
