/*
 * Sends a user's recurring-report settings as JSON and reads back the server's copy as a
 * ReportInfo. buildURI fills the injected template with the user id taken from reportInfo.
 * buildRequest picks the HTTP method from the existing flag and attaches the serialized
 * reportInfo. parseResponseBody decodes the reply with the same Gson. Creating and replacing go to
 * the same URI, and only the method differs.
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
import java.nio.charset.Charset;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a user's recurring report configuration: a PUT replacing the existing one, or a POST
 * creating the first. Parses the configuration the server keeps.
 */
public class SetRecurringReportRestMethod extends DelphiRestMethod<ReportInfo> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    private final ReportInfo reportInfo;
    /**
     * Chosen by the caller: true selects PUT and false selects POST; nothing here checks it
     * against what the server already holds.
     */
    private final boolean existing;

    @Inject
    public SetRecurringReportRestMethod(RestClient restClient,
                                        SessionManager sessionManager,
                                        HeaderConfigurator headerConfigurator,
                                        ServerErrorHelper serverErrorHelper,
                                        UserConfigurationManager userConfigurationManager,
                                        @Named("RecurringReportResourcePath") String resourcePathUri,
                                        @Assisted("reportInfo") ReportInfo reportInfo,
                                        @Assisted("existing") boolean existing) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.reportInfo = reportInfo;
        this.existing = existing;
    }

    @Override
    protected String getLogTag() {
        return SetRecurringReportRestMethod.class.getSimpleName();
    }

    @Override
    protected ReportInfo parseResponseBody(String responseBody) {
        // Decodes into a new ReportInfo; Gson yields null for an empty reply and throws
        // JsonSyntaxException for malformed JSON.
        return gson.fromJson(responseBody, ReportInfo.class);
    }

    @Override
    protected URI buildURI() {
        // Every {userId} is replaced with the encoded id, e.g. /users/{userId}/reports/recurring
        // with u7 gives /users/u7/reports/recurring; an invalid result makes URI.create throw
        // IllegalArgumentException.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(reportInfo.userId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // For example, existing=false sends a POST and existing=true sends a PUT, both with the
        // same URI and JSON body, so a wrong flag changes only the method the server sees.
        return new Request
                .Builder(requestUri)
                .method(existing ? RestClient.Method.PUT : RestClient.Method.POST)
                .body(gson.toJson(reportInfo).getBytes(UTF_8))
                .build();
    }
}
