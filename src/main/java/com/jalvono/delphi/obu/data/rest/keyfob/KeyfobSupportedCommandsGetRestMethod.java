/*
 * Asks which commands one OBU supports, using a GET with no body. The user, vehicle and OBU ids
 * fill the configured path template, and a Gson held per instance maps the JSON reply to
 * KeyfobSupportedCommandsDetail. DelphiRestMethod receives the shared collaborators, and this
 * class supplies only the log tag, URI, request and parsing hooks.
 */
package com.jalvono.delphi.obu.data.rest.keyfob;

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
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;

import java.net.URI;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a GET for the keyfob commands the OBU of a user's vehicle supports, and parses the
 * response into KeyfobSupportedCommandsDetail.
 */
public class KeyfobSupportedCommandsGetRestMethod extends DelphiRestMethod<KeyfobSupportedCommandsDetail> {

    /**
     * Reused for every parse on this instance; Gson keeps no state between calls.
     */
    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    /**
     * Like the other ids, this is kept raw and is encoded only when the URI is built.
     */
    private final String obuId;

    @Inject
    public KeyfobSupportedCommandsGetRestMethod(RestClient restClient,
                                                SessionManager sessionManager,
                                                HeaderConfigurator headerConfigurator,
                                                ServerErrorHelper serverErrorHelper,
                                                UserConfigurationManager userConfigurationManager,
                                                @Named("KeyfobSupportedCommandsResourcePath") String resourcePathUri,
                                                @Assisted("userId") String userId,
                                                @Assisted("vehicleId") String vehicleId,
                                                @Assisted("obuId") String obuId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.obuId = obuId;
    }

    @Override
    protected String getLogTag() {
        return KeyfobSupportedCommandsGetRestMethod.class.getSimpleName();
    }

    @Override
    protected KeyfobSupportedCommandsDetail parseResponseBody(String responseBody) {
        // An empty body gives null; malformed JSON throws JsonSyntaxException.
        return gson.fromJson(responseBody, KeyfobSupportedCommandsDetail.class);
    }

    @Override
    protected URI buildURI() {
        // String.replace swaps every occurrence, so a placeholder written twice in the template
        // gets the encoded id both times. A placeholder left unreplaced makes URI.create throw
        // IllegalArgumentException.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId))
                .replace("{vehicleId}", encode(vehicleId))
                .replace("{obuId}", encode(obuId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // No body is set; the request carries only the URI and the GET method.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }
}
