/*
 * Builds a POST that carries a ReportInfo as JSON to a per-user path, and turns the reply into a
 * new ReportInfo. The DelphiRestMethod hooks split the work: buildURI fills the injected path
 * template with the user id read from reportInfo, buildRequest sets the method and body, and
 * parseResponseBody decodes the reply with the same Gson instance. One reportInfo feeds both the
 * path and the body, so its userId decides where the request goes.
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
 * Sends a POST asking for a one-time report of a user's vehicle over a period, and parses the
 * report the server created.
 */
public class OneTimeReportRestMethod extends DelphiRestMethod<ReportInfo> {

    /**
     * Fixes the byte encoding of the body, so non-ASCII text in the JSON does not depend on the
     * platform default charset.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    /**
     * Given per request through the factory; supplies both the user id in the path and the whole
     * request body.
     */
    private final ReportInfo reportInfo;

    @Inject
    public OneTimeReportRestMethod(RestClient restClient,
                                   SessionManager sessionManager,
                                   HeaderConfigurator headerConfigurator,
                                   ServerErrorHelper serverErrorHelper,
                                   UserConfigurationManager userConfigurationManager,
                                   @Named("OneTimeReportResourcePath") String resourcePathUri,
                                   @Assisted("reportInfo") ReportInfo reportInfo) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.reportInfo = reportInfo;
    }

    @Override
    protected String getLogTag() {
        return OneTimeReportRestMethod.class.getSimpleName();
    }

    /**
     * Gson returns null for an empty reply and throws JsonSyntaxException for malformed JSON; the
     * result is what the server sent back, not the posted reportInfo.
     */
    @Override
    protected ReportInfo parseResponseBody(String responseBody) {
        return gson.fromJson(responseBody, ReportInfo.class);
    }

    @Override
    protected URI buildURI() {
        // Each {userId} is replaced by the encoded id, so /users/{userId}/reports with id u7
        // becomes /users/u7/reports; URI.create throws IllegalArgumentException if the result
        // breaks URI syntax.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(reportInfo.userId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.POST)
                .body(gson.toJson(reportInfo).getBytes(UTF_8))
                .build();
    }
}
