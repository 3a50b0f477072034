/*
 * Fetches the user configuration. The user id is put into the named template, and a GET with no
 * body is built for it. A default Gson maps the reply straight onto UserConfigurations through
 * field reflection. Nothing is cached, and each instance serves one user id.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.core.UserConfigurations;

import java.net.URI;

/**
 * Gets the signed-in user's configuration (feature permissions and tenant settings) and parses it
 * into UserConfigurations.
 */
public class UserConfigurationGetRestMethod extends DelphiRestMethod<UserConfigurations> {

    /**
     * Template holding a {userId} placeholder; the id goes in unencoded.
     */
    private final String resourcePath;
    private final String userId;

    @Inject
    public UserConfigurationGetRestMethod(RestClient restClient,
                                          SessionManager sessionManager,
                                          HeaderConfigurator headerConfigurator,
                                          ServerErrorHelper serverErrorHelper,
                                          UserConfigurationManager userConfigurationManager,
                                          @Named("UserConfigurationGetResourcePath") String resourcePath,
                                          @Assisted("userId") String userId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.userId = userId;
    }

    @Override
    protected String getLogTag() {
        return UserConfigurationGetRestMethod.class.getSimpleName();
    }

    @Override
    protected UserConfigurations parseResponseBody(String responseBody) {
        // A new Gson is built for each parse. JSON fields with no matching Java field are ignored,
        // fields missing from the JSON keep their defaults, and an empty body gives null.
        return new Gson().fromJson(responseBody, UserConfigurations.class);
    }

    @Override
    protected URI buildURI() {
        // For a template users/{userId}/configurations and id 42 this gives
        // users/42/configurations. A null id throws NullPointerException.
        return URI.create(resourcePath.replace("{userId}", userId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
