/*
 * Stores the settings for one alert type of a user's vehicle with an HTTP PUT and parses the
 * configuration the server returns. The caller supplies the user id, vehicle id and
 * VehicleAlertConfiguration through VehicleAlertConfigurationSetRestMethodFactory. The
 * configuration serves twice: its id names the alert type in the path, and the whole object is the
 * JSON body. The path template and the helpers forwarded to DelphiRestMethod are injected.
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
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;

import java.net.URI;
import java.nio.charset.Charset;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a PUT with the configuration of one alert type of a user's vehicle, and parses the
 * configuration the server keeps.
 */
public class VehicleAlertConfigurationSetRestMethod extends DelphiRestMethod<VehicleAlertConfiguration> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    /**
     * Its id field fills {alertTypeId} in the path, and the same object, id included, is sent as
     * the body.
     */
    private final VehicleAlertConfiguration configuration;

    @Inject
    public VehicleAlertConfigurationSetRestMethod(RestClient restClient,
                                                  SessionManager sessionManager,
                                                  HeaderConfigurator headerConfigurator,
                                                  ServerErrorHelper serverErrorHelper,
                                                  UserConfigurationManager userConfigurationManager,
                                                  @Named("VehicleAlertConfigurationResourcePath") String resourcePathUri,
                                                  @Assisted("userId") String userId,
                                                  @Assisted("vehicleId") String vehicleId,
                                                  @Assisted("configuration") VehicleAlertConfiguration configuration) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.configuration = configuration;
    }

    @Override
    protected String getLogTag() {
        return VehicleAlertConfigurationSetRestMethod.class.getSimpleName();
    }

    @Override
    protected VehicleAlertConfiguration parseResponseBody(String responseBody) {
        // Parses into a single VehicleAlertConfiguration, not the plural
        // VehicleAlertConfigurations that the GET returns; an empty body yields null.
        return gson.fromJson(responseBody, VehicleAlertConfiguration.class);
    }

    @Override
    protected URI buildURI() {
        // Three placeholders are filled, each through encode. With a template such as
        // "/users/{userId}/vehicles/{vehicleId}/alerts/{alertTypeId}", the path ends in "/alerts/"
        // + encode(configuration.id).
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId))
                .replace("{vehicleId}", encode(vehicleId))
                .replace("{alertTypeId}", encode(configuration.id)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The body is Gson's JSON of the configuration as UTF-8 bytes; null fields are omitted by
        // Gson's default.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.PUT)
                .body(gson.toJson(configuration).getBytes(UTF_8))
                .build();
    }
}
