/*
 * Sends an ExtendedPairedDevice as JSON with a PUT, to a path built from that device's own user
 * and OBU ids, and parses the server's reply into a new ExtendedPairedDevice. buildURI fills the
 * injected template, buildRequest serializes the whole device as UTF-8, and parseResponseBody
 * decodes with the same Gson instance. Callers read the authorization result from the returned
 * object; the device they passed in is not modified here.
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
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;

import java.net.URI;
import java.nio.charset.Charset;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a PUT asking the cloud to authorize a paired mobile device for keyfob commands over
 * Bluetooth, and parses the device with its cipher and starting count.
 */
public class PairedDeviceAuthorizationRestMethod extends DelphiRestMethod<ExtendedPairedDevice> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    /**
     * Source of both path ids and the entire body, so each instance is bound to one device.
     */
    private final ExtendedPairedDevice device;

    @Inject
    public PairedDeviceAuthorizationRestMethod(RestClient restClient,
                                               SessionManager sessionManager,
                                               HeaderConfigurator headerConfigurator,
                                               ServerErrorHelper serverErrorHelper,
                                               UserConfigurationManager userConfigurationManager,
                                               @Named("PairedDeviceAuthorizationResourcePath") String resourcePathUri,
                                               @Assisted("device") ExtendedPairedDevice device) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.device = device;
    }

    @Override
    protected String getLogTag() {
        return PairedDeviceAuthorizationRestMethod.class.getSimpleName();
    }

    @Override
    protected ExtendedPairedDevice parseResponseBody(String responseBody) {
        // Gson yields null for an empty reply and throws JsonSyntaxException on malformed JSON.
        return gson.fromJson(responseBody, ExtendedPairedDevice.class);
    }

    @Override
    protected URI buildURI() {
        // For example, /users/{userId}/obus/{obuId}/devices with device.userId u7 and device.obuId
        // o9 becomes /users/u7/obus/o9/devices; an invalid result makes URI.create throw
        // IllegalArgumentException.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(device.userId))
                .replace("{obuId}", encode(device.obuId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The body holds every non-null field of device as Gson serializes it, since Gson drops
        // nulls by default; the ids travel in both path and body unless they are null or
        // transient.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.PUT)
                .body(gson.toJson(device).getBytes(UTF_8))
                .build();
    }
}
