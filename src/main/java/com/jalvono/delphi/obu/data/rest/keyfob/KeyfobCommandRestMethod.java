/*
 * Builds one POST per instance. Three ids fill the configured path template, and the held command
 * is reduced to a KeyfobCommand of its label function and Base64 payload, which is serialized to
 * UTF-8 JSON as the body. The reply is mapped to KeyfobCommandResult with the same Gson instance
 * that wrote the body. The collaborators shared by all REST methods pass straight to
 * DelphiRestMethod.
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
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommandResult;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

import java.net.URI;
import java.nio.charset.Charset;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a POST asking the cloud to have the OBU of a user's vehicle carry out one keyfob command
 * (its label function and payload), and parses the command's result.
 */
public class KeyfobCommandRestMethod extends DelphiRestMethod<KeyfobCommandResult> {

    /**
     * The charset for the request body bytes, looked up once for the class.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    private final String obuId;
    /**
     * Only its label function and Base64 payload are read, at the time the request is built;
     * nothing else from it reaches the server.
     */
    private final KeylessRideCommand command;

    @Inject
    public KeyfobCommandRestMethod(RestClient restClient,
                                   SessionManager sessionManager,
                                   HeaderConfigurator headerConfigurator,
                                   ServerErrorHelper serverErrorHelper,
                                   UserConfigurationManager userConfigurationManager,
                                   @Named("KeyfobCommandResourcePath") String resourcePathUri,
                                   @Assisted("userId") String userId,
                                   @Assisted("vehicleId") String vehicleId,
                                   @Assisted("obuId") String obuId,
                                   @Assisted("command") KeylessRideCommand command) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.obuId = obuId;
        this.command = command;
    }

    @Override
    protected String getLogTag() {
        return KeyfobCommandRestMethod.class.getSimpleName();
    }

    @Override
    protected KeyfobCommandResult parseResponseBody(String responseBody) {
        // An empty reply body yields null instead of a result; malformed JSON throws
        // JsonSyntaxException.
        return gson.fromJson(responseBody, KeyfobCommandResult.class);
    }

    @Override
    protected URI buildURI() {
        // Placeholders are replaced in the order userId, vehicleId, obuId, each with its encoded
        // value. Any brace left in the template makes URI.create throw IllegalArgumentException.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId))
                .replace("{vehicleId}", encode(vehicleId))
                .replace("{obuId}", encode(obuId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Gson writes the two KeyfobCommand fields as JSON, and the text is turned into UTF-8
        // bytes, so any non-ASCII character takes more than one byte.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.POST)
                .body(gson.toJson(new KeyfobCommand(command.getCommandLabelFunction(), command.getCommandPayloadBase64())).getBytes(UTF_8))
                .build();
    }
}
