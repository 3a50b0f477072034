/*
 * Fetches one page of a vehicle's trips by filling in DelphiRestMethod's hooks: a path and query
 * built from the template, the two ids, the before time and the count, then a bodiless GET and a
 * default Gson parse into RecentTrips. Each instance holds fixed ids, time and count, so another
 * page takes another instance from RecentTripsGetRestMethodFactory.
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
import com.jalvono.delphi.obu.domain.model.trip.RecentTrips;

import java.net.URI;

/**
 * Sends a GET for a page of one vehicle's trips: at most count trips that started before the
 * given time (epoch milliseconds; 0 asks for the latest trips), newest first.
 */
public class RecentTripsGetRestMethod extends DelphiRestMethod<RecentTrips> {

    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;
    /**
     * Upper time bound of the page, written as its decimal text into the {before} placeholder.
     */
    private final long before;
    /**
     * Page size for the {count} placeholder.
     */
    private final int count;

    /**
     * The template comes from the injector as RecentTripsResourcePath; the ids, before and count
     * come from create.
     */
    @Inject
    public RecentTripsGetRestMethod(RestClient restClient,
                                    SessionManager sessionManager,
                                    HeaderConfigurator headerConfigurator,
                                    ServerErrorHelper serverErrorHelper,
                                    UserConfigurationManager userConfigurationManager,
                                    @Named("RecentTripsResourcePath") String resourcePathUri,
                                    @Assisted("userId") String userId,
                                    @Assisted("vehicleId") String vehicleId,
                                    @Assisted("before") long before,
                                    @Assisted("count") int count) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.before = before;
        this.count = count;
    }

    @Override
    protected String getLogTag() {
        return RecentTripsGetRestMethod.class.getSimpleName();
    }

    @Override
    protected RecentTrips parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, RecentTrips.class);
    }

    /**
     * String.valueOf writes before and count exactly as held, so a zero or negative value reaches
     * the query unchanged; a null userId or vehicleId makes replace throw NullPointerException.
     */
    @Override
    protected URI buildURI() {
        // "/users/{userId}/vehicles/{vehicleId}/trips?before={before}&count={count}" with "5", "9",
        // 1718000000000 and 10 gives "/users/5/vehicles/9/trips?before=1718000000000&count=10".
        return URI.create(resourcePathUri.replace("{userId}", userId).replace("{vehicleId}", vehicleId)
                .replace("{before}", String.valueOf(before)).replace("{count}", String.valueOf(count)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
