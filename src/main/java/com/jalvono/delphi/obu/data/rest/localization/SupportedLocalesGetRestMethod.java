/*
 * Fetches the locale list with a GET to the configured path that sends no body, and a per-instance
 * Gson parses the JSON reply into SupportedLocales. Unlike the sibling methods it needs no caller
 * data, so Guice supplies every constructor argument and the factory's create takes none.
 */
package com.jalvono.delphi.obu.data.rest.localization;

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
import com.jalvono.delphi.obu.domain.model.localization.SupportedLocales;

import java.net.URI;

/**
 * Sends a GET for the locales the cloud supports, and parses the response into SupportedLocales.
 */
public class SupportedLocalesGetRestMethod extends DelphiRestMethod<SupportedLocales> {

    /**
     * Built once and reused for each parse.
     */
    private final Gson gson = new Gson();
    private final String resourcePathUri;

    @Inject
    public SupportedLocalesGetRestMethod(RestClient restClient,
                                         SessionManager sessionManager,
                                         HeaderConfigurator headerConfigurator,
                                         ServerErrorHelper serverErrorHelper,
                                         UserConfigurationManager userConfigurationManager,
                                         @Named("SupportedLocalesResourcePath") String resourcePathUri) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        // Only the path is kept; the collaborators go to the base class.
        this.resourcePathUri = resourcePathUri;
    }

    @Override
    protected String getLogTag() {
        return SupportedLocalesGetRestMethod.class.getSimpleName();
    }

    @Override
    protected SupportedLocales parseResponseBody(String responseBody) {
        // An empty reply body yields null rather than an empty SupportedLocales.
        return gson.fromJson(responseBody, SupportedLocales.class);
    }

    @Override
    protected URI buildURI() {
        // The path is used as configured, with no placeholders filled, so it must already be a
        // valid URI or URI.create throws IllegalArgumentException.
        return URI.create(resourcePathUri);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }
}
