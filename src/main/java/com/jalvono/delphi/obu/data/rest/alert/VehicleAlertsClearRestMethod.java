/*
 * Builds the cloud path by putting the user and vehicle ids into the injected template, serializes
 * the alerts to clear as UTF-8 JSON for the POST body, and reads the reply with Gson. Sending the
 * request and building the result are left to DelphiRestMethod. The ids and the payload are fixed
 * when the assisted factory creates the instance.
 */
package com.jalvono.delphi.obu.data.rest.alert;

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
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;

import java.net.URI;
import java.nio.charset.Charset;

/**
 * Sends a POST with the alerts to clear for one vehicle (the cloud knows each by its rowKey); the
 * reply is the vehicle's remaining alerts.
 */
public class VehicleAlertsClearRestMethod extends DelphiRestMethod<VehicleAlerts> {

    /**
     * One Gson instance both writes the request body and parses the reply.
     */
    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    private final VehicleAlerts alertsToClear;

    @Inject
    public VehicleAlertsClearRestMethod(RestClient restClient,
                                        SessionManager sessionManager,
                                        HeaderConfigurator headerConfigurator,
                                        ServerErrorHelper serverErrorHelper,
                                        UserConfigurationManager userConfigurationManager,
                                        @Named("VehicleAlertsClearResourcePath") String resourcePathUri,
                                        @Assisted("userId") String userId,
                                        @Assisted("vehicleId") String vehicleId,
                                        @Assisted("alertsToClear") VehicleAlerts alertsToClear) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.alertsToClear = alertsToClear;
    }

    @Override
    protected String getLogTag() {
        return VehicleAlertsClearRestMethod.class.getSimpleName();
    }

    @Override
    protected VehicleAlerts parseResponseBody(String responseBody) {
        return gson.fromJson(responseBody, VehicleAlerts.class);
    }

    @Override
    protected URI buildURI() {
        // Plain text substitution: "/users/{userId}/vehicles/{vehicleId}/alerts" with "u1" and
        // "v7" gives "/users/u1/vehicles/v7/alerts". The ids are not URL-encoded, so a space makes
        // URI.create throw, and a null id makes replace throw NullPointerException.
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The alerts are encoded as UTF-8 explicitly, not with the platform default charset.
        return new Request.Builder(requestUri)
                .method(RestClient.Method.POST)
                .body(gson.toJson(alertsToClear).getBytes(Charset.forName("UTF-8")))
                .build();
    }
}
