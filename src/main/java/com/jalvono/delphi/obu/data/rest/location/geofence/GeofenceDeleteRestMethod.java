/*
 * Deletes one geofence by id. The user, vehicle and geofence ids fill the configured path
 * template, a DELETE with no body is built, and whatever the reply holds is ignored in favour of a
 * new EmptyResource. The shared collaborators pass to DelphiRestMethod, and only the template and
 * the three ids are kept here.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;

import java.net.URI;

/**
 * Sends a DELETE for one geofence of a vehicle; the reply carries nothing to parse.
 */
public class GeofenceDeleteRestMethod extends DelphiRestMethod<EmptyResource> {

    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    private final String geofenceId;

    @Inject
    public GeofenceDeleteRestMethod(RestClient restClient,
                                    SessionManager sessionManager,
                                    HeaderConfigurator headerConfigurator,
                                    ServerErrorHelper serverErrorHelper,
                                    UserConfigurationManager userConfigurationManager,
                                    @Named("GeofenceDeleteResourcePath") String resourcePathUri,
                                    @Assisted("userId") String userId,
                                    @Assisted("vehicleId") String vehicleId,
                                    @Assisted("geofenceId") String geofenceId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.geofenceId = geofenceId;
    }

    @Override
    protected String getLogTag() {
        return GeofenceDeleteRestMethod.class.getSimpleName();
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        // The body is never read, so an empty, null or malformed body still yields a new
        // EmptyResource.
        return new EmptyResource();
    }

    @Override
    protected URI buildURI() {
        // geofenceId is inserted unencoded like the other ids. An id containing a slash adds a
        // path segment, and characters not legal in a URI make URI.create throw
        // IllegalArgumentException.
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId)
                .replace("{geofenceId}", geofenceId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // A DELETE with no body; only the URI identifies the geofence.
        return new Request.Builder(requestUri).method(RestClient.Method.DELETE).build();
    }
}
