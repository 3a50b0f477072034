/*
 * Requests the newest position reported for one OBU with a GET that has no body. It places three
 * numeric ids into the configured path template and maps the JSON reply to VehicleLocation with
 * the Gson that VehicleLocationGsonBuilder builds. The ids arrive as longs, unlike the String ids
 * of the sibling methods, and are formatted in decimal instead of being encoded.
 */
package com.jalvono.delphi.obu.data.rest.location;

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
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

import java.net.URI;

/**
 * Sends a GET for the latest location the OBU of a vehicle reported and parses the reply into a
 * VehicleLocation.
 */
public class LatestVehicleLocationGetRestMethod extends DelphiRestMethod<VehicleLocation> {

    private final String resourcePathUri;
    /**
     * Held as longs, so each path segment can only be decimal digits with an optional leading
     * minus sign.
     */
    private final long userId;
    private final long vehicleId;
    private final long obuId;

    @Inject
    public LatestVehicleLocationGetRestMethod(RestClient restClient,
                                              SessionManager sessionManager,
                                              HeaderConfigurator headerConfigurator,
                                              ServerErrorHelper serverErrorHelper,
                                              UserConfigurationManager userConfigurationManager,
                                              @Named("LatestVehicleLocationGetResourcePath") String resourcePathUri,
                                              @Assisted("userId") long userId,
                                              @Assisted("vehicleId") long vehicleId,
                                              @Assisted("obuId") long obuId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.obuId = obuId;
    }

    @Override
    protected String getLogTag() {
        return LatestVehicleLocationGetRestMethod.class.getSimpleName();
    }

    @Override
    protected VehicleLocation parseResponseBody(String responseBody) {
        // VehicleLocationGsonBuilder.build() is called on every parse rather than kept in a field;
        // an empty body yields null.
        return VehicleLocationGsonBuilder.build().fromJson(responseBody, VehicleLocation.class);
    }

    @Override
    protected URI buildURI() {
        // String.valueOf gives plain decimal. For example, userId 42, vehicleId 7 and obuId 1001
        // fill the template as 42, 7 and 1001, and no encoding is needed because these characters
        // are legal in a URI path.
        return URI.create(resourcePathUri.replace("{userId}", String.valueOf(userId))
                .replace("{vehicleId}", String.valueOf(vehicleId))
                .replace("{obuId}", String.valueOf(obuId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Only the method and the URI are set; there is no body.
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
