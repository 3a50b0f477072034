/*
 * Updates a vehicle's odometer with a PUT to the injected path after filling {userId} and
 * {vehicleId}. The reading is sent as a one-field JSON body, and the response JSON is parsed with
 * Gson into VehicleEngineStatus.
 */
package com.jalvono.delphi.obu.data.rest.status;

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
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;

import java.net.URI;

public class UpdateOdometerRestMethod extends DelphiRestMethod<VehicleEngineStatus>{

    private String resourcePathUri;
    private String userId;
    private String vehicleId;
    /**
     * Sent in the body as text produced by String.valueOf, not as a JSON number.
     */
    private double odometerMiles;
	
    @Inject
    public UpdateOdometerRestMethod(RestClient restClient,
                                    SessionManager sessionManager,
                                    HeaderConfigurator headerConfigurator,
                                    ServerErrorHelper serverErrorHelper,
                                    UserConfigurationManager userConfigurationManager,
                                    @Named("UpdateOdometerMilesResourcePath") String resourcePathUri,
                                    @Assisted("userId") String userId,
                                    @Assisted("vehicleId") String vehicleId,
                                    @Assisted("odometerMiles")double odometerMiles) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);

        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.odometerMiles = odometerMiles;
    }

    @Override
    protected String getLogTag() {
        // Logs under the fully qualified class name.
        return UpdateOdometerRestMethod.class.getName();
    }

    @Override
    protected VehicleEngineStatus parseResponseBody(String responseBody) {
        // An empty response body makes Gson return null instead of throwing.
        return new Gson().fromJson(responseBody, VehicleEngineStatus.class);
    }

    @Override
    protected URI buildURI() {
        // A null id becomes the text "null" through String.valueOf; characters illegal in a URI
        // make URI.create throw IllegalArgumentException.
        return URI.create(resourcePathUri.replace("{userId}", String.valueOf(userId))
                .replace("{vehicleId}",String.valueOf(vehicleId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.PUT)
                .body(buildJsonString(odometerMiles).getBytes())
                .build();
    }

    /**
     * Formats with Double.toString: 1234.5 gives {"odometer" : "1234.5"}, 1000 gives "1000.0", and
     * 12000000 gives "1.2E7" inside the quotes.
     */
    String buildJsonString(double odometerMiles) {
        return String.format("{\"%s\" : \"%s\"}", "odometer", String.valueOf(odometerMiles));
    }
}
