/*
 * Fetches DTC definitions for one user and locale with a GET. It fills the {userId} and {locale}
 * placeholders in the injected path template and parses the response JSON into DTCDefinitions with
 * a Gson instance created once per method object.
 */
package com.jalvono.delphi.obu.data.rest.status;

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
import com.jalvono.delphi.obu.domain.model.status.DTCDefinitions;

import java.net.URI;

public class DTCDefinitionsGetRestMethod extends DelphiRestMethod<DTCDefinitions> {

    private Gson gson;
    private int userId;
    private String locale;
    private String resourcePathUri;

    @Inject
    public DTCDefinitionsGetRestMethod(RestClient restClient,
                                       SessionManager sessionManager,
                                       HeaderConfigurator headerConfigurator,
                                       ServerErrorHelper serverErrorHelper,
                                       UserConfigurationManager userConfigurationManager,
                                       @Named("GetDtcDefinitionsResourcePath") String resourcePathUri,
                                       @Assisted("userId") int userId,
                                       @Assisted("locale") String locale) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        // One Gson is created here and reused for parsing instead of a new one per call.
        this.gson = new Gson();
        this.userId = userId;
        this.locale = locale;
        this.resourcePathUri = resourcePathUri;
    }

    @Override
    protected String getLogTag() {
        return DTCDefinitionsGetRestMethod.class.getSimpleName();
    }

    @Override
    protected DTCDefinitions parseResponseBody(final String responseBody) {
        return gson.fromJson(responseBody, DTCDefinitions.class);
    }

    @Override
    protected URI buildURI() {
        // String.replace substitutes every occurrence, so a template
        // "/users/{userId}/dtc/{locale}" with userId 42 and locale "en" gives "/users/42/dtc/en".
        // A null locale makes replace throw NullPointerException, and a value containing
        // characters such as spaces makes URI.create throw IllegalArgumentException.
        return URI.create(resourcePathUri.replace("{userId}", String.valueOf(userId))
                .replace("{locale}",locale));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // No body is set; the user and locale travel only in the path.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }
}
