/*
 * Retrieves the OBU types for one user. buildURI fills the user id into the named template, and
 * buildRequest issues a GET with no body. parseResponseBody reads the reply as a bare JSON array
 * and then wraps it in ObuTypes. No geofence adapter is involved, so a default Gson is used.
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
import com.jalvono.delphi.obu.domain.model.core.ObuType;
import com.jalvono.delphi.obu.domain.model.core.ObuTypes;

import java.net.URI;
import java.util.Arrays;

/**
 * Gets the types of the user's OBUs (a JSON array of ObuType) and parses them into ObuTypes.
 */
public class ObuTypeGetRestMethod extends DelphiRestMethod<ObuTypes> {

    /**
     * Template holding a {userId} placeholder.
     */
    private final String resourcePath;
    private final String userId;

    @Inject
    public ObuTypeGetRestMethod(RestClient restClient,
                                SessionManager sessionManager,
                                HeaderConfigurator headerConfigurator,
                                ServerErrorHelper serverErrorHelper,
                                UserConfigurationManager userConfigurationManager,
                                @Named("ObuTypeGetResourcePath") String resourcePath,
                                @Assisted("userId") String userId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.userId = userId;
    }

    @Override
    protected String getLogTag() {
        return ObuTypeGetRestMethod.class.getSimpleName();
    }

    @Override
    protected ObuTypes parseResponseBody(String responseBody) {
        // The body is read as ObuType[] because it is a top-level array. An object at the top
        // level makes Gson throw JsonSyntaxException.
        ObuType[] types = new Gson().fromJson(responseBody, ObuType[].class);
        // A null or empty body yields null rather than an empty ObuTypes, while [] yields an
        // ObuTypes over an empty list. Arrays.asList gives a fixed-size view of the array.
        return types == null ? null : new ObuTypes(Arrays.asList(types));
    }

    @Override
    protected URI buildURI() {
        return URI.create(resourcePath.replace("{userId}", userId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
