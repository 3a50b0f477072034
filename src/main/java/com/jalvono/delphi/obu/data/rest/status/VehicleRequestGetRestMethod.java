/*
 * Polls the cloud for one vehicle request by filling in DelphiRestMethod's hooks: a path from the
 * user, vehicle and request ids, a bodiless GET, and a default Gson parse of the reply. The ids
 * are fixed per instance, which VehicleRequestGetRestMethodFactory creates.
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
import com.jalvono.delphi.obu.domain.model.status.VehicleRequest;

import java.net.URI;

/**
 * Sends a GET for the current state of a request passed on to a vehicle's OBU and parses the
 * reply into a VehicleRequest.
 */
public class VehicleRequestGetRestMethod extends DelphiRestMethod<VehicleRequest> {

    /**
     * Template injected as VehicleRequestResourcePath, whose {userId}, {vehicleId} and {requestId}
     * placeholders are filled by buildURI.
     */
    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    private final String requestId;

    /**
     * Only the three ids come from create; everything else is injected.
     */
    @Inject
    public VehicleRequestGetRestMethod(RestClient restClient,
                                       SessionManager sessionManager,
                                       HeaderConfigurator headerConfigurator,
                                       ServerErrorHelper serverErrorHelper,
                                       UserConfigurationManager userConfigurationManager,
                                       @Named("VehicleRequestResourcePath") String resourcePathUri,
                                       @Assisted("userId") String userId,
                                       @Assisted("vehicleId") String vehicleId,
                                       @Assisted("requestId") String requestId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.requestId = requestId;
    }

    @Override
    protected String getLogTag() {
        return VehicleRequestGetRestMethod.class.getSimpleName();
    }

    /**
     * A fresh default Gson on each parse, with no custom adapters, unlike the builder
     * VehicleInfoGetRestMethod uses.
     */
    @Override
    protected VehicleRequest parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, VehicleRequest.class);
    }

    /**
     * Replacements run in order, one per placeholder; with "5", "9" and "r1",
     * "/users/{userId}/vehicles/{vehicleId}/requests/{requestId}" becomes
     * "/users/5/vehicles/9/requests/r1", and any null id throws NullPointerException.
     */
    @Override
    protected URI buildURI() {
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId)
                .replace("{requestId}", requestId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
