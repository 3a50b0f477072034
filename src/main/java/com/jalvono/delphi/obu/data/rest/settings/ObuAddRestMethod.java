/*
 * Posts an Obu as JSON under a user's path and parses the reply into the Obu the server reports.
 * buildURI substitutes the encoded user id into the injected template, buildRequest serializes the
 * given obu as the body, and parseResponseBody decodes with the same Gson instance. The returned
 * Obu is a new object built from the reply, not the one passed in.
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
import com.jalvono.delphi.obu.domain.model.core.Obu;

import java.net.URI;
import java.nio.charset.Charset;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a POST adding an OBU to a user's account, and parses the OBU the server registered.
 */
public class ObuAddRestMethod extends DelphiRestMethod<Obu> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final String userId;
    /**
     * Sent as the whole request body; it plays no part in the URI.
     */
    private final Obu obu;

    @Inject
    public ObuAddRestMethod(RestClient restClient,
                            SessionManager sessionManager,
                            HeaderConfigurator headerConfigurator,
                            ServerErrorHelper serverErrorHelper,
                            UserConfigurationManager userConfigurationManager,
                            @Named("ObuAddResourcePath") String resourcePathUri,
                            @Assisted("userId") String userId,
                            @Assisted("obu") Obu obu) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.obu = obu;
    }

    @Override
    protected String getLogTag() {
        return ObuAddRestMethod.class.getSimpleName();
    }

    @Override
    protected Obu parseResponseBody(String responseBody) {
        // Gson yields null for an empty reply and throws JsonSyntaxException on malformed JSON.
        return gson.fromJson(responseBody, Obu.class);
    }

    @Override
    protected URI buildURI() {
        // Only {userId} is filled, so /users/{userId}/obus with u7 becomes /users/u7/obus; an
        // invalid result makes URI.create throw IllegalArgumentException.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.POST)
                .body(gson.toJson(obu).getBytes(UTF_8))
                .build();
    }
}
