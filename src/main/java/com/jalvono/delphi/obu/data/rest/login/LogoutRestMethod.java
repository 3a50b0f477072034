/*
 * Ends a session on the server. The user id fills the named logout template, and buildRequest
 * sends a POST with an empty body to it. parseResponseBody always returns null, so the typed
 * result is null even after a successful call. Instances hold only the template and the user id.
 */
package com.jalvono.delphi.obu.data.rest.login;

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
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;

import java.net.URI;

/**
 * Posts the end of the signed-in user's session to the cloud, signed with the session token. The
 * response body is not read.
 */
public class LogoutRestMethod extends DelphiRestMethod<EmptyResource> {

    /**
     * Logout path template holding a {userId} placeholder.
     */
    private final String resourcePath;
    private final String userId;

    @Inject
    public LogoutRestMethod(RestClient restClient,
                            SessionManager sessionManager,
                            HeaderConfigurator headerConfigurator,
                            ServerErrorHelper serverErrorHelper,
                            UserConfigurationManager userConfigurationManager,
                            @Named("LogoutResourcePath") String resourcePath,
                            @Assisted("userId") String userId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.userId = userId;
    }

    @Override
    protected String getLogTag() {
        return LogoutRestMethod.class.getSimpleName();
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        // EmptyResource is never built; returning null skips parsing whatever body arrives.
        return null;
    }

    @Override
    protected URI buildURI() {
        // The user id is not encoded, and a null id throws NullPointerException from
        // String.replace.
        return URI.create(resourcePath.replace("{userId}", userId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // No body is attached to the POST.
        return new Request.Builder(requestUri).method(RestClient.Method.POST).build();
    }
}
