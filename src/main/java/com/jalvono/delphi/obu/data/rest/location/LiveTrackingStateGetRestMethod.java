/*
 * Reads whether live tracking is on for a vehicle. The user and vehicle ids fill the configured
 * path template, a GET with no body is built, and the JSON reply is mapped to LiveTrackingState.
 * The shared collaborators pass to DelphiRestMethod, and this class keeps just the template and
 * the two ids.
 */
package com.jalvono.delphi.obu.data.rest.location;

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
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;

import java.net.URI;

/**
 * Sends a GET for the live tracking state of a vehicle and parses the reply into a
 * LiveTrackingState.
 */
public class LiveTrackingStateGetRestMethod extends DelphiRestMethod<LiveTrackingState> {

    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;

    @Inject
    public LiveTrackingStateGetRestMethod(RestClient restClient,
                                          SessionManager sessionManager,
                                          HeaderConfigurator headerConfigurator,
                                          ServerErrorHelper serverErrorHelper,
                                          UserConfigurationManager userConfigurationManager,
                                          @Named("LiveTrackingStateGetResourcePath") String resourcePathUri,
                                          @Assisted("userId") String userId,
                                          @Assisted("vehicleId") String vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return LiveTrackingStateGetRestMethod.class.getSimpleName();
    }

    @Override
    protected LiveTrackingState parseResponseBody(String responseBody) {
        // A new default Gson is made for each parse. An empty body gives null, and malformed JSON
        // throws JsonSyntaxException.
        return new Gson().fromJson(responseBody, LiveTrackingState.class);
    }

    @Override
    protected URI buildURI() {
        // The ids go into the path as given, without the encode step the eco-drive and keyfob
        // methods use. If the result is not a valid URI, URI.create throws
        // IllegalArgumentException, and a null id makes String.replace throw NullPointerException.
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Only the method and the URI are set.
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
