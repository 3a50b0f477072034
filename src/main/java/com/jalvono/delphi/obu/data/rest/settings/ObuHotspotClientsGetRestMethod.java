/*
 * Fetches the clients connected to one OBU's hotspot with a GET and parses the reply into
 * ObuHotspotClients. buildURI fills the user and OBU ids into the injected template, buildRequest
 * sets only the method, and parseResponseBody decodes with the Gson instance held by each request
 * object. Both ids arrive through the factory, so each instance is bound to one OBU.
 */
package com.jalvono.delphi.obu.data.rest.settings;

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
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotClients;

import java.net.URI;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a GET for the clients connected to the Wi-Fi hotspot of a user's OBU.
 */
public class ObuHotspotClientsGetRestMethod extends DelphiRestMethod<ObuHotspotClients> {

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final String userId;
    private final String obuId;

    @Inject
    public ObuHotspotClientsGetRestMethod(RestClient restClient,
                                          SessionManager sessionManager,
                                          HeaderConfigurator headerConfigurator,
                                          ServerErrorHelper serverErrorHelper,
                                          UserConfigurationManager userConfigurationManager,
                                          @Named("ObuHotspotClientsResourcePath") String resourcePathUri,
                                          @Assisted("userId") String userId,
                                          @Assisted("obuId") String obuId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.obuId = obuId;
    }

    @Override
    protected String getLogTag() {
        return ObuHotspotClientsGetRestMethod.class.getSimpleName();
    }

    @Override
    protected ObuHotspotClients parseResponseBody(String responseBody) {
        // Gson returns null for an empty reply and throws JsonSyntaxException on malformed JSON.
        return gson.fromJson(responseBody, ObuHotspotClients.class);
    }

    @Override
    protected URI buildURI() {
        // For example, /users/{userId}/obus/{obuId}/hotspot/clients with u7 and o9 becomes
        // /users/u7/obus/o9/hotspot/clients; URI.create throws IllegalArgumentException on an
        // invalid result.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId))
                .replace("{obuId}", encode(obuId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // A GET with no body; the ids travel only in the path.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }
}
