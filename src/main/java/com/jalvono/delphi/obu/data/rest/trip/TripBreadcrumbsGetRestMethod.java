/*
 * Fetches a trip's breadcrumbs by filling in DelphiRestMethod's hooks. The path takes the user id
 * plus the vehicle id, start time and end time held in one TripStartEndTime, the request is a
 * bodiless GET, and a default Gson parses the reply. The TripStartEndTime fields are read when
 * buildURI runs, so the values they hold then are what get sent.
 */
package com.jalvono.delphi.obu.data.rest.trip;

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
import com.jalvono.delphi.obu.domain.model.trip.TripBreadcrumbs;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

import java.net.URI;

/**
 * Sends a GET for the points one vehicle was observed at between a trip's start and end times,
 * and parses the reply into TripBreadcrumbs.
 */
public class TripBreadcrumbsGetRestMethod extends DelphiRestMethod<TripBreadcrumbs> {

    private final String resourcePathUri;
    private final String userId;
    /**
     * Supplies vehicleId, startTime and endTime; the reference is kept, not copied.
     */
    private final TripStartEndTime tripStartEndTime;

    /**
     * The injected template is TripBreadcrumbsResourcePath; userId and tripStartEndTime come from
     * create.
     */
    @Inject
    public TripBreadcrumbsGetRestMethod(RestClient restClient,
                                        SessionManager sessionManager,
                                        HeaderConfigurator headerConfigurator,
                                        ServerErrorHelper serverErrorHelper,
                                        UserConfigurationManager userConfigurationManager,
                                        @Named("TripBreadcrumbsResourcePath") String resourcePathUri,
                                        @Assisted("userId") String userId,
                                        @Assisted("tripStartEndTime") TripStartEndTime tripStartEndTime) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.tripStartEndTime = tripStartEndTime;
    }

    @Override
    protected String getLogTag() {
        return TripBreadcrumbsGetRestMethod.class.getSimpleName();
    }

    /**
     * Default Gson, so reply keys must match the TripBreadcrumbs field names unless those fields
     * are annotated.
     */
    @Override
    protected TripBreadcrumbs parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, TripBreadcrumbs.class);
    }

    /**
     * String.valueOf writes each TripStartEndTime field as text, so with userId "5", vehicleId 9,
     * startTime 1000 and endTime 2000 the placeholders become "5", "9", "1000" and "2000"; a null
     * userId makes replace throw NullPointerException.
     */
    @Override
    protected URI buildURI() {
        return URI.create(resourcePathUri.replace("{userId}", userId)
                .replace("{vehicleId}", String.valueOf(tripStartEndTime.vehicleId))
                .replace("{startTime}", String.valueOf(tripStartEndTime.startTime))
                .replace("{endTime}", String.valueOf(tripStartEndTime.endTime)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
