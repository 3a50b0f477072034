/*
 * Sends a PUT with a UserCredential as JSON to a per-user credential path and discards whatever
 * the server returns. buildURI substitutes the encoded user id into the injected template, and
 * buildRequest attaches the serialized credential. parseResponseBody returns a fresh
 * EmptyResource, so a successful call gives the caller no data back from the reply.
 */
package com.jalvono.delphi.obu.data.rest.settings;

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
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;

import java.net.URI;
import java.nio.charset.Charset;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a PUT changing a user's sign-in credentials (user name, current and new password).
 */
public class ChangePasswordRestMethod extends DelphiRestMethod<EmptyResource> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    /**
     * Placed only in the path; the body holds the credential alone.
     */
    private final String userId;
    /**
     * Serialized in full by Gson as the request body; by default Gson leaves out fields that are
     * null.
     */
    private final UserCredential credential;

    @Inject
    public ChangePasswordRestMethod(RestClient restClient,
                                    SessionManager sessionManager,
                                    HeaderConfigurator headerConfigurator,
                                    ServerErrorHelper serverErrorHelper,
                                    UserConfigurationManager userConfigurationManager,
                                    @Named("UserCredentialResourcePath") String resourcePathUri,
                                    @Assisted("userId") String userId,
                                    @Assisted("credential") UserCredential credential) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.credential = credential;
    }

    @Override
    protected String getLogTag() {
        return ChangePasswordRestMethod.class.getSimpleName();
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        // The reply text is ignored whether it is empty, JSON or anything else, so no parse error
        // can arise from the body.
        return new EmptyResource();
    }

    @Override
    protected URI buildURI() {
        // For example, /users/{userId}/credential with id u7 gives /users/u7/credential;
        // URI.create throws IllegalArgumentException on an invalid result.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The whole credential object goes into the body as UTF-8 JSON, while the path carries
        // only the user id.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.PUT)
                .body(gson.toJson(credential).getBytes(UTF_8))
                .build();
    }
}
