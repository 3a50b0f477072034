/*
 * Deletes the diagnostic trouble codes of one vehicle of a user with an HTTP DELETE, in the mode
 * the caller names. The caller supplies the user id, vehicle id and mode string through
 * DTCDeleteRestMethodFactory; the path template and the helpers forwarded to DelphiRestMethod are
 * injected. buildURI places all three values into the template, buildRequest wraps a URI in a
 * DELETE with no body, and parseResponseBody returns a new EmptyResource whatever the reply holds.
 */
package com.jalvono.delphi.obu.data.rest.status;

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
 * Sends a DELETE for the trouble codes of one vehicle, in one of two modes:
 * "deleteDTCDisplay" clears the codes shown for the vehicle, "deleteDTCVehicle" also has the
 * vehicle's OBU clear them in the vehicle. The reply has no body.
 */
public class DTCDeleteRestMethod extends DelphiRestMethod<EmptyResource> {

    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    /**
     * Sent as given, with no check against the two modes, so any string the caller passes reaches
     * the query.
     */
    private final String deleteMode;

    @Inject
    public DTCDeleteRestMethod(RestClient restClient,
                               SessionManager sessionManager,
                               HeaderConfigurator headerConfigurator,
                               ServerErrorHelper serverErrorHelper,
                               UserConfigurationManager userConfigurationManager,
                               @Named("DtcDeleteResourcePath") String resourcePathUri,
                               @Assisted("userId") String userId,
                               @Assisted("vehicleId") String vehicleId,
                               @Assisted("deleteMode") String deleteMode) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.deleteMode = deleteMode;
    }

    @Override
    protected String getLogTag() {
        return DTCDeleteRestMethod.class.getSimpleName();
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        return new EmptyResource();
    }

    /**
     * None of the three values is encoded. A value with characters illegal in a URI, such as a
     * space, makes URI.create throw IllegalArgumentException, and a null one makes String.replace
     * throw NullPointerException.
     */
    @Override
    protected URI buildURI() {
        // "/users/{userId}/vehicles/{vehicleId}/dtcs?mode={deleteMode}" with "5", "9" and
        // "deleteDTCVehicle" gives "/users/5/vehicles/9/dtcs?mode=deleteDTCVehicle".
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId)
                .replace("{deleteMode}", deleteMode));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The DELETE carries no body; the mode and ids travel only in the URI.
        return new Request.Builder(requestUri).method(RestClient.Method.DELETE).build();
    }
}
