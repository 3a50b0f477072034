/*
 * Turns a LiveTrackingState into a PUT. buildURI fills the user and vehicle ids into the
 * configured template, buildRequest attaches the UTF-8 bytes of the JSON that buildJsonString
 * writes, and the reply is mapped back into a LiveTrackingState. buildJsonString reads the held
 * state each time it runs, so the body reflects the state's fields as they are when the request is
 * built.
 */
package com.jalvono.delphi.obu.data.rest.location;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;

import java.net.URI;
import java.nio.charset.Charset;

/**
 * Sends a PUT that starts (enabled, for durationSeconds) or stops the live tracking of a vehicle,
 * and parses the state the cloud then holds from the reply. Only the two fields the app decides
 * are sent.
 */
public class LiveTrackingStateUpdateRestMethod extends DelphiRestMethod<LiveTrackingState> {

    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    /**
     * Only its enabled and durationSeconds fields are read; no other field of it reaches the body.
     */
    private final LiveTrackingState liveTrackingState;

    @Inject
    public LiveTrackingStateUpdateRestMethod(RestClient restClient,
                                             SessionManager sessionManager,
                                             HeaderConfigurator headerConfigurator,
                                             ServerErrorHelper serverErrorHelper,
                                             UserConfigurationManager userConfigurationManager,
                                             @Named("LiveTrackingStateUpdateResourcePath") String resourcePathUri,
                                             @Assisted("userId") String userId,
                                             @Assisted("vehicleId") String vehicleId,
                                             @Assisted("liveTrackingState") LiveTrackingState liveTrackingState) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.liveTrackingState = liveTrackingState;
    }

    @Override
    protected String getLogTag() {
        return LiveTrackingStateUpdateRestMethod.class.getSimpleName();
    }

    @Override
    protected LiveTrackingState parseResponseBody(String responseBody) {
        // Parsed with a fresh default Gson into a new object, separate from the held
        // liveTrackingState; an empty body gives null.
        return new Gson().fromJson(responseBody, LiveTrackingState.class);
    }

    @Override
    protected URI buildURI() {
        // The ids are inserted as given, not encoded, and a result that is not a valid URI makes
        // URI.create throw IllegalArgumentException.
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The body is all ASCII, because it holds only a boolean, a number and fixed keys, so each
        // character is one byte. For example, {"enabled":false,"durationSeconds":0} is 37 bytes.
        return new Request.Builder(requestUri)
                .method(RestClient.Method.PUT)
                .body(buildJsonString().getBytes(Charset.forName("UTF-8")))
                .build();
    }

    /**
     * For example {"enabled":true,"durationSeconds":900}.
     */
    String buildJsonString() {
        // JsonObject keeps insertion order, so enabled always comes before durationSeconds; a stop
        // request with enabled false and duration 0 gives {"enabled":false,"durationSeconds":0}.
        JsonObject body = new JsonObject();
        body.addProperty("enabled", liveTrackingState.enabled);
        body.addProperty("durationSeconds", liveTrackingState.durationSeconds);
        return body.toString();
    }
}
