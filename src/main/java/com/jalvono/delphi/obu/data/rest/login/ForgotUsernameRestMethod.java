/*
 * Sends a forgot-username request as a POST to the injected resource path, with a JSON body
 * {"userEmail":...} in which the email address is written as a JSON string. It supplies the URI
 * and request to DelphiRestMethod with a null SessionManager. parseResponseBody returns null, so
 * the response body is not turned into a resource.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.login.ForgotUsernameProcessor;

import java.net.URI;

public class ForgotUsernameRestMethod extends DelphiRestMethod<EmptyResource> {

    private String resourcePath;
    private String emailAddress;

    @Inject ForgotUsernameRestMethod(RestClient restClient,
                                            HeaderConfigurator headerConfigurator,
                                            ServerErrorHelper serverErrorHelper,
                                            UserConfigurationManager userConfigurationManager,
                                            @Assisted("emailAddress") String emailAddress,
                                            @Named("ForgotUsernameResourcePathKey") String resourcePath) {
        // Null goes in the SessionManager position, as in the forgot-password call.
        super(restClient, null, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.emailAddress = emailAddress;
    }

    @Override
    protected String getLogTag() {
        return ForgotUsernameProcessor.class.getSimpleName();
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
                .body(String.format("{\"userEmail\":%s}", new Gson().toJson(emailAddress)).getBytes())
                .build();
    }

    @Override
    protected URI buildURI() {
        // The path is used as-is; URI.create throws IllegalArgumentException on an invalid one.
        return URI.create(resourcePath);
    }

}
