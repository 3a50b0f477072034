/*
 * Sends a forgot-password request as a POST whose JSON body holds the username, to the injected
 * resource path used as the URI unchanged. The overrides supply the URI, the request and the
 * result shaping for DelphiRestMethod. The SessionManager passed up is null, and parseResponseBody
 * returns null, so nothing is read from the response body here. When the status is a redirect,
 * buildResult rebuilds the result so it carries the location extracted by CloudUrlUtil.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.Response;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlUtil;
import com.jalvono.delphi.obu.domain.interactor.login.ForgotPasswordProcessor;

import java.net.URI;

public class ForgotPasswordRestMethod extends DelphiRestMethod<EmptyResource>{

    private String resourcePath;
    private String username;

    @Inject ForgotPasswordRestMethod(RestClient restClient,
                                            HeaderConfigurator headerConfigurator,
                                            ServerErrorHelper serverErrorHelper,
                                            UserConfigurationManager userConfigurationManager,
                                            @Named("ForgotPasswordResourcePathKey") String resourcePath,
                                            @Assisted("username") String username) {
        // Passes null in the SessionManager position; only the rest client, header, error and
        // configuration collaborators are given.
        super(restClient, null, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.username = username;
    }

    @Override
    protected String getLogTag() {
        // Logs under the processor's simple name rather than this class's.
        return ForgotPasswordProcessor.class.getSimpleName();
    }

    @Override
    protected EmptyResource parseResponseBody(final String responseBody) {
        return null;
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.POST)
                .body(buildJsonString(username).getBytes())
                .build();
    }

    @Override
    protected URI buildURI() {
        // URI.create throws IllegalArgumentException if the configured path is not a valid URI.
        return URI.create(resourcePath);
    }

    /**
     * Builds a one-field JSON object. For example, "driver1" gives {"userName":"driver1"}. The
     * value is written as a JSON string, so quotes and backslashes in it are escaped.
     */
    String buildJsonString(String username) {
        return String.format("{\"%s\":%s}", "userName", new Gson().toJson(username));
    }

    @Override
    protected RestMethodResult<EmptyResource> buildResult(final Response response) {
        // The cast assumes the superclass result is a DelphiRestMethodResult; any other type
        // throws ClassCastException here.
        DelphiRestMethodResult<EmptyResource> result = (DelphiRestMethodResult<EmptyResource>)super.buildResult(response);
        // For a redirect status, a new result keeps the status code and resource but takes the
        // extracted redirect location as its second argument and null as its last.
        if(CloudUrlUtil.isHttpRedirectResponse(response.statusCode)){
            result = new DelphiRestMethodResult<>(response.statusCode,
                    CloudUrlUtil.extractLocationRedirectHeader(response),
                    result.getResource(),
                    null);
        }
        return result;
    }


}
