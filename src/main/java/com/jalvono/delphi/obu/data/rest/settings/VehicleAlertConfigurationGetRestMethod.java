/*
 * Fetches, with an HTTP GET, the alert configurations of one vehicle of a user and turns the JSON
 * reply into a VehicleAlertConfigurations object. The caller supplies the user and vehicle ids
 * through VehicleAlertConfigurationGetRestMethodFactory; the path template and the helpers
 * forwarded to DelphiRestMethod are injected. buildURI fills the template, buildRequest wraps a
 * URI in a GET with no body, and parseResponseBody uses the shared Gson field.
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
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;

import java.net.URI;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a GET for the alert configurations of a user's vehicle, and parses them into
 * VehicleAlertConfigurations.
 */
public class VehicleAlertConfigurationGetRestMethod extends DelphiRestMethod<VehicleAlertConfigurations> {

    /**
     * Reused by parseResponseBody each time this object parses a reply.
     */
    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;

    /**
     * The template comes from the plural binding "VehicleAlertConfigurationsResourcePath", a
     * binding separate from the singular one the set method uses for a single alert type.
     */
    @Inject
    public VehicleAlertConfigurationGetRestMethod(RestClient restClient,
                                                  SessionManager sessionManager,
                                                  HeaderConfigurator headerConfigurator,
                                                  ServerErrorHelper serverErrorHelper,
                                                  UserConfigurationManager userConfigurationManager,
                                                  @Named("VehicleAlertConfigurationsResourcePath") String resourcePathUri,
                                                  @Assisted("userId") String userId,
                                                  @Assisted("vehicleId") String vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return VehicleAlertConfigurationGetRestMethod.class.getSimpleName();
    }

    @Override
    protected VehicleAlertConfigurations parseResponseBody(String responseBody) {
        // An empty body yields null, and malformed JSON throws JsonSyntaxException; JSON fields
        // with no matching Java field are ignored.
        return gson.fromJson(responseBody, VehicleAlertConfigurations.class);
    }

    @Override
    protected URI buildURI() {
        // Both ids pass through encode. Any other placeholder left in the template keeps its
        // braces, which URI.create rejects with IllegalArgumentException.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId))
                .replace("{vehicleId}", encode(vehicleId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }
}
