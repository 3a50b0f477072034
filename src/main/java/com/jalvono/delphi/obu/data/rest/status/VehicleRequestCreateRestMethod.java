/*
 * Asks the cloud to create a vehicle request by filling in DelphiRestMethod's hooks: a path from
 * the two ids, a POST whose body is the requested type serialized with Gson, and a parse of the
 * reply with that same Gson. Each instance carries one user, vehicle and request type, fixed at
 * creation by VehicleRequestCreateRestMethodFactory.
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
import java.nio.charset.Charset;

/**
 * Sends a POST that asks the cloud to pass a request of the given type to the vehicle's OBU,
 * with the body {"requestType": type}; the reply is the new VehicleRequest with its id.
 */
public class VehicleRequestCreateRestMethod extends DelphiRestMethod<VehicleRequest> {

    /**
     * One default Gson per instance, used both to write the request body and to read the reply;
     * Gson instances can be shared between threads.
     */
    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    private final String requestType;

    /**
     * The template comes from the injector under VehicleRequestsResourcePath; userId, vehicleId
     * and requestType come from create.
     */
    @Inject
    public VehicleRequestCreateRestMethod(RestClient restClient,
                                          SessionManager sessionManager,
                                          HeaderConfigurator headerConfigurator,
                                          ServerErrorHelper serverErrorHelper,
                                          UserConfigurationManager userConfigurationManager,
                                          @Named("VehicleRequestsResourcePath") String resourcePathUri,
                                          @Assisted("userId") String userId,
                                          @Assisted("vehicleId") String vehicleId,
                                          @Assisted("requestType") String requestType) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.requestType = requestType;
    }

    @Override
    protected String getLogTag() {
        return VehicleRequestCreateRestMethod.class.getSimpleName();
    }

    @Override
    protected VehicleRequest parseResponseBody(String responseBody) {
        return gson.fromJson(responseBody, VehicleRequest.class);
    }

    /**
     * With ids "5" and "9", "/users/{userId}/vehicles/{vehicleId}/requests" becomes
     * "/users/5/vehicles/9/requests"; a null id makes replace throw NullPointerException.
     */
    @Override
    protected URI buildURI() {
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId));
    }

    /**
     * The body is the UTF-8 bytes of the JSON for a VehicleRequest built from requestType alone,
     * and default Gson leaves out any field that is null.
     */
    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri)
                .method(RestClient.Method.POST)
                .body(gson.toJson(new VehicleRequest(requestType)).getBytes(Charset.forName("UTF-8")))
                .build();
    }
}
