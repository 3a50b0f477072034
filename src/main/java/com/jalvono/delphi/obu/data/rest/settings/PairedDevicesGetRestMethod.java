/*
 * Fetches, with an HTTP GET, the mobile devices paired with one OBU of a user and turns the JSON
 * reply into a PairedDevices object. The caller supplies the user and OBU ids through
 * PairedDevicesGetRestMethodFactory; the path template and the helpers passed to DelphiRestMethod
 * are injected. buildURI fills the template, buildRequest wraps a URI in a GET with no body, and
 * parseResponseBody maps the reply with Gson.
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
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;

import java.net.URI;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a GET for the mobile devices paired with one OBU of a user, and parses the response into
 * PairedDevices.
 */
public class PairedDevicesGetRestMethod extends DelphiRestMethod<PairedDevices> {

    /**
     * One Gson per request object, used only by parseResponseBody.
     */
    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final String userId;
    private final String obuId;

    @Inject
    public PairedDevicesGetRestMethod(RestClient restClient,
                                      SessionManager sessionManager,
                                      HeaderConfigurator headerConfigurator,
                                      ServerErrorHelper serverErrorHelper,
                                      UserConfigurationManager userConfigurationManager,
                                      @Named("PairedDevicesResourcePath") String resourcePathUri,
                                      @Assisted("userId") String userId,
                                      @Assisted("obuId") String obuId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.obuId = obuId;
    }

    @Override
    protected String getLogTag() {
        return PairedDevicesGetRestMethod.class.getSimpleName();
    }

    @Override
    protected PairedDevices parseResponseBody(String responseBody) {
        // Gson fills matching fields and ignores unknown ones. Malformed JSON throws
        // JsonSyntaxException, and an empty body gives null rather than an empty PairedDevices.
        return gson.fromJson(responseBody, PairedDevices.class);
    }

    @Override
    protected URI buildURI() {
        // With a template such as "/users/{userId}/obus/{obuId}/devices", the result is "/users/"
        // + encode(userId) + "/obus/" + encode(obuId) + "/devices"; String.replace replaces every
        // occurrence of each placeholder.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId))
                .replace("{obuId}", encode(obuId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }
}
