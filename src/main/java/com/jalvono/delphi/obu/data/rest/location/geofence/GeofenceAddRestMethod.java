/*
 * Creates a geofence with a POST. The user and vehicle ids fill the configured path template, the
 * held Geofence is serialized to UTF-8 JSON as the body, and the reply is parsed into a new
 * Geofence. Both directions use a Gson from GeofenceGsonBuilder, so the format written and the
 * format read are configured the same way.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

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
import com.jalvono.delphi.obu.domain.model.location.Geofence;

import java.net.URI;
import java.nio.charset.Charset;

/**
 * Sends a POST creating a geofence for a vehicle, the geofence as JSON in the body, and parses
 * the created geofence (with the id the cloud gave it) from the reply.
 */
public class GeofenceAddRestMethod extends DelphiRestMethod<Geofence> {

    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    private final Geofence geofence;

    @Inject
    public GeofenceAddRestMethod(RestClient restClient,
                                 SessionManager sessionManager,
                                 HeaderConfigurator headerConfigurator,
                                 ServerErrorHelper serverErrorHelper,
                                 UserConfigurationManager userConfigurationManager,
                                 @Named("GeofenceAddResourcePath") String resourcePathUri,
                                 @Assisted("userId") String userId,
                                 @Assisted("vehicleId") String vehicleId,
                                 @Assisted("geofence") Geofence geofence) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.geofence = geofence;
    }

    @Override
    protected String getLogTag() {
        return GeofenceAddRestMethod.class.getSimpleName();
    }

    @Override
    protected Geofence parseResponseBody(String responseBody) {
        // GeofenceGsonBuilder.build() is called for each parse. The result is a new Geofence, not
        // the one held in the field, and an empty body yields null.
        return GeofenceGsonBuilder.build().fromJson(responseBody, Geofence.class);
    }

    @Override
    protected URI buildURI() {
        // The ids are inserted unencoded. Any brace placeholder left, or any character not legal
        // in a URI, makes URI.create throw IllegalArgumentException.
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The whole held Geofence is serialized when the request is built, using the same builder
        // as parsing, and the JSON text is turned into UTF-8 bytes.
        return new Request.Builder(requestUri)
                .method(RestClient.Method.POST)
                .body(GeofenceGsonBuilder.build().toJson(geofence).getBytes(Charset.forName("UTF-8")))
                .build();
    }
}
