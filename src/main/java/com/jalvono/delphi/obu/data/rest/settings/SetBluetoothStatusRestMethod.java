/*
 * Sends an HTTP PUT that stores a new Bluetooth status for one OBU of a user, and parses the
 * status the server returns. A single BluetoothDeviceStatus, supplied through
 * SetBluetoothStatusRestMethodFactory, serves twice: its userId and obuId fill the path, and the
 * whole object is serialized as the JSON body. The remaining constructor arguments are injected
 * and passed to DelphiRestMethod.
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
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;

import java.net.URI;
import java.nio.charset.Charset;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a PUT switching the Bluetooth radio of a user's OBU on or off, and parses the status the
 * server keeps.
 */
public class SetBluetoothStatusRestMethod extends DelphiRestMethod<BluetoothDeviceStatus> {

    /**
     * UTF-8 is a charset every Java platform must support, so this lookup does not fail.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    /**
     * Holds the ids for the URI as well as the payload, so both come from the same object.
     */
    private final BluetoothDeviceStatus status;

    @Inject
    public SetBluetoothStatusRestMethod(RestClient restClient,
                                        SessionManager sessionManager,
                                        HeaderConfigurator headerConfigurator,
                                        ServerErrorHelper serverErrorHelper,
                                        UserConfigurationManager userConfigurationManager,
                                        @Named("BluetoothStatusResourcePath") String resourcePathUri,
                                        @Assisted("status") BluetoothDeviceStatus status) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.status = status;
    }

    @Override
    protected String getLogTag() {
        return SetBluetoothStatusRestMethod.class.getSimpleName();
    }

    @Override
    protected BluetoothDeviceStatus parseResponseBody(String responseBody) {
        return gson.fromJson(responseBody, BluetoothDeviceStatus.class);
    }

    @Override
    protected URI buildURI() {
        // With a template such as "/users/{userId}/obus/{obuId}/bluetooth", the path becomes
        // "/users/" + encode(status.userId) + "/obus/" + encode(status.obuId) + "/bluetooth".
        return URI.create(resourcePathUri
                .replace("{userId}", encode(status.userId))
                .replace("{obuId}", encode(status.obuId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The body is Gson's JSON of the whole status, ids included, as UTF-8 bytes; null fields
        // are left out, as Gson omits nulls by default.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.PUT)
                .body(gson.toJson(status).getBytes(UTF_8))
                .build();
    }
}
