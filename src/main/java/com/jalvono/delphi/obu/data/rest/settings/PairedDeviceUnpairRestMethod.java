/*
 * Issues an HTTP DELETE that removes one paired mobile device from a user's OBU. Guice builds it
 * through PairedDeviceUnpairRestMethodFactory. The caller supplies the ExtendedPairedDevice, while
 * the named path template and the helpers handed to DelphiRestMethod are injected. buildURI fills
 * the template from three fields of that device, buildRequest wraps the URI it is given in a
 * DELETE with no body, and parseResponseBody discards whatever the server returns.
 */
package com.jalvono.delphi.obu.data.rest.settings;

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
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;

import java.net.URI;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a DELETE unpairing a mobile device (named by its Base64 Bluetooth address) from a user's
 * OBU.
 */
public class PairedDeviceUnpairRestMethod extends DelphiRestMethod<EmptyResource> {

    /**
     * buildURI fills {userId}, {obuId} and {address} in this template; String.replace skips a
     * placeholder the template lacks, so that value never reaches the URI.
     */
    private final String resourcePathUri;
    private final ExtendedPairedDevice device;

    @Inject
    public PairedDeviceUnpairRestMethod(RestClient restClient,
                                        SessionManager sessionManager,
                                        HeaderConfigurator headerConfigurator,
                                        ServerErrorHelper serverErrorHelper,
                                        UserConfigurationManager userConfigurationManager,
                                        @Named("PairedDeviceResourcePath") String resourcePathUri,
                                        @Assisted("device") ExtendedPairedDevice device) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.device = device;
    }

    @Override
    protected String getLogTag() {
        return PairedDeviceUnpairRestMethod.class.getSimpleName();
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        // The reply body is ignored, and a new empty marker is returned for any body, including an
        // empty one.
        return new EmptyResource();
    }

    @Override
    protected URI buildURI() {
        // Each value goes through encode before substitution. This matters most for the Base64
        // address, since Base64 text may contain '/', '+' and '=', and a raw '/' would add a path
        // segment.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(device.userId))
                .replace("{obuId}", encode(device.obuId))
                .replace("{address}", encode(device.bluetoothDeviceAddressBase64)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.DELETE)
                .build();
    }
}
