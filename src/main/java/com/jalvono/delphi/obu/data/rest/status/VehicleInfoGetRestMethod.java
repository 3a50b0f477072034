/*
 * Fetches one vehicle's full snapshot by filling in DelphiRestMethod's hooks: a path built from a
 * configured template and the two assisted ids, a bodiless GET, and a Gson parse of the reply. The
 * ids are fixed per instance, so VehicleInfoGetRestMethodFactory builds one for each user and
 * vehicle.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationGsonBuilder;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.status.VehicleSnapshot;

import java.net.URI;

/**
 * Sends a GET for everything the cloud knows of one vehicle (status, location, trips, codes,
 * alerts, data masks, identification) and parses it into a VehicleSnapshot; dates come as epoch
 * milliseconds.
 */
public class VehicleInfoGetRestMethod extends DelphiRestMethod<VehicleSnapshot> {

    /**
     * Path template injected under the name VehicleInfoGetResourcePath; buildURI fills its
     * {userId} and {vehicleId} placeholders, and a placeholder missing from the template is simply
     * not replaced.
     */
    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;

    /**
     * The first five arguments and the template come from the injector; only the two ids are
     * passed through the factory's create.
     */
    @Inject
    public VehicleInfoGetRestMethod(RestClient restClient,
                                    SessionManager sessionManager,
                                    HeaderConfigurator headerConfigurator,
                                    ServerErrorHelper serverErrorHelper,
                                    UserConfigurationManager userConfigurationManager,
                                    @Named("VehicleInfoGetResourcePath") String resourcePathUri,
                                    @Assisted("userId") String userId,
                                    @Assisted("vehicleId") String vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return VehicleInfoGetRestMethod.class.getSimpleName();
    }

    /**
     * Uses the Gson that VehicleLocationGsonBuilder.build() makes rather than a default Gson, and
     * builds it anew on every parse.
     */
    @Override
    protected VehicleSnapshot parseResponseBody(String responseBody) {
        return VehicleLocationGsonBuilder.build().fromJson(responseBody, VehicleSnapshot.class);
    }

    /**
     * String.valueOf turns a null id into the text "null" in the path rather than failing, and
     * URI.create throws IllegalArgumentException if an id puts an illegal character, such as a
     * space, into the path.
     */
    @Override
    protected URI buildURI() {
        // "/users/{userId}/vehicles/{vehicleId}" with "5" and "9" gives "/users/5/vehicles/9".
        return URI.create(resourcePathUri.replace("{userId}", String.valueOf(userId))
                .replace("{vehicleId}", String.valueOf(vehicleId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
