/*
 * Sends one third-party report opt-in as a PUT and parses the server's ThirdPartyReportOptIn from
 * the reply. The user id arrives as a separate argument, while the subscription id is read from
 * the optIn object. buildURI substitutes both into the injected template, buildRequest sends optIn
 * serialized by Gson, and parseResponseBody decodes with the same instance. The userId travels
 * only in the path, never in the body built here.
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
import com.jalvono.delphi.obu.domain.model.report.ThirdPartyReportOptIn;

import java.net.URI;
import java.nio.charset.Charset;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a PUT opting a user in to or out of one third-party report subscription, and parses the
 * opt-in the server keeps.
 */
public class SetThirdPartyReportRestMethod extends DelphiRestMethod<ThirdPartyReportOptIn> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    /**
     * Used only in the path; the body is built from optIn alone.
     */
    private final String userId;
    /**
     * Supplies the {subscriptionId} path value and the whole JSON body.
     */
    private final ThirdPartyReportOptIn optIn;

    @Inject
    public SetThirdPartyReportRestMethod(RestClient restClient,
                                         SessionManager sessionManager,
                                         HeaderConfigurator headerConfigurator,
                                         ServerErrorHelper serverErrorHelper,
                                         UserConfigurationManager userConfigurationManager,
                                         @Named("ThirdPartyReportOptInResourcePath") String resourcePathUri,
                                         @Assisted("userId") String userId,
                                         @Assisted("optIn") ThirdPartyReportOptIn optIn) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.optIn = optIn;
    }

    @Override
    protected String getLogTag() {
        return SetThirdPartyReportRestMethod.class.getSimpleName();
    }

    @Override
    protected ThirdPartyReportOptIn parseResponseBody(String responseBody) {
        // Decodes into a new opt-in object; an empty reply gives null from Gson and malformed JSON
        // throws JsonSyntaxException.
        return gson.fromJson(responseBody, ThirdPartyReportOptIn.class);
    }

    @Override
    protected URI buildURI() {
        // Placeholders are replaced in turn, userId first:
        // /users/{userId}/subscriptions/{subscriptionId} with u7 and s3 becomes
        // /users/u7/subscriptions/s3. A placeholder the template lacks is a no-op for replace, and
        // URI.create throws IllegalArgumentException on an invalid result.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId))
                .replace("{subscriptionId}", encode(optIn.subscriptionId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The method is always PUT and the path depends on optIn only through subscriptionId, so
        // any choice between opting in and opting out can travel only in the body.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.PUT)
                .body(gson.toJson(optIn).getBytes(UTF_8))
                .build();
    }
}
