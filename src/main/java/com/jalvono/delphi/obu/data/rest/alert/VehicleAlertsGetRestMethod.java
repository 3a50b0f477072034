/*
 * Puts the user and vehicle ids into the injected path template and sends a GET with no body; Gson
 * maps the JSON reply to VehicleAlerts. Everything other than building the URI and the request and
 * parsing the reply is handled by DelphiRestMethod.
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

/**
 * Sends a GET for the alerts of one vehicle and parses the reply into VehicleAlerts.
 */
public class VehicleAlertsGetRestMethod extends DelphiRestMethod<VehicleAlerts> {

    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;

    @Inject
    public VehicleAlertsGetRestMethod(RestClient restClient,
                                      SessionManager sessionManager,
                                      HeaderConfigurator headerConfigurator,
                                      ServerErrorHelper serverErrorHelper,
                                      UserConfigurationManager userConfigurationManager,
                                      @Named("VehicleAlertsResourcePath") String resourcePathUri,
                                      @Assisted("userId") String userId,
                                      @Assisted("vehicleId") String vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return VehicleAlertsGetRestMethod.class.getSimpleName();
    }

    @Override
    protected VehicleAlerts parseResponseBody(String responseBody) {
        // A fresh Gson is used for each parse; malformed JSON makes Gson throw
        // JsonSyntaxException, and a body of "null" gives null.
        return new Gson().fromJson(responseBody, VehicleAlerts.class);
    }

    @Override
    protected URI buildURI() {
        // Same substitution as the clear method: the ids go in as they are, not encoded, and a
        // null id makes replace throw NullPointerException.
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // No body is set, so RestClient opens no output stream; GET is also the builder's default.
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
