/*
 * Loads one user's recurring report settings. The user id is passed through
 * UriComponentEncoder.encode and put into the named template, and a GET with no body is built for
 * the result. The reply is read into ReportInfo by a Gson that this instance keeps. Unlike the
 * geofence calls, the id is encoded before substitution.
 */
package com.jalvono.delphi.obu.data.rest.report;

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
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;

import java.net.URI;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a GET for a user's recurring report configuration, and parses it into ReportInfo.
 */
public class GetRecurringReportRestMethod extends DelphiRestMethod<ReportInfo> {

    /**
     * One Gson per instance, reused by each parse; Gson instances are thread-safe.
     */
    private final Gson gson = new Gson();
    /**
     * Template with a {userId} placeholder.
     */
    private final String resourcePathUri;
    private final String userId;

    @Inject
    public GetRecurringReportRestMethod(RestClient restClient,
                                        SessionManager sessionManager,
                                        HeaderConfigurator headerConfigurator,
                                        ServerErrorHelper serverErrorHelper,
                                        UserConfigurationManager userConfigurationManager,
                                        @Named("RecurringReportResourcePath") String resourcePathUri,
                                        @Assisted("userId") String userId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
    }

    @Override
    protected String getLogTag() {
        return GetRecurringReportRestMethod.class.getSimpleName();
    }

    @Override
    protected ReportInfo parseResponseBody(String responseBody) {
        // An empty body gives null, and unknown JSON fields are ignored.
        return gson.fromJson(responseBody, ReportInfo.class);
    }

    @Override
    protected URI buildURI() {
        // Only the id is encoded, so the template itself must already be a legal URI or URI.create
        // throws IllegalArgumentException.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The GET carries no body.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }
}
