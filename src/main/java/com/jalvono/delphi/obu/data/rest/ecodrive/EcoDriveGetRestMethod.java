/*
 * Fills the user and vehicle ids into the configured path template, builds a GET with no body for
 * DelphiRestMethod, and maps the JSON reply with a Gson set to one date pattern. The base class
 * receives the shared collaborators, and this class keeps only the template and the two ids for
 * building the URI.
 */
package com.jalvono.delphi.obu.data.rest.ecodrive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;

import java.net.URI;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a GET for the eco-drive summary of a user's vehicle, and parses the response into EcoDrive
 * (dates as "yyyy-MM-dd'T'HH:mm:ssZ").
 */
public class EcoDriveGetRestMethod extends DelphiRestMethod<EcoDrive> {

    /**
     * Date fields are parsed by SimpleDateFormat rules, so Z expects an RFC 822 offset such as
     * +0100. This one configured Gson is reused for every parse.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    private final String resourcePathUri;
    private final String userId;
    private final String vehicleId;

    @Inject
    public EcoDriveGetRestMethod(RestClient restClient,
                                 SessionManager sessionManager,
                                 HeaderConfigurator headerConfigurator,
                                 ServerErrorHelper serverErrorHelper,
                                 UserConfigurationManager userConfigurationManager,
                                 @Named("EcoDriveResourcePath") String resourcePathUri,
                                 @Assisted("userId") String userId,
                                 @Assisted("vehicleId") String vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return EcoDriveGetRestMethod.class.getSimpleName();
    }

    @Override
    protected EcoDrive parseResponseBody(String responseBody) {
        // An empty body gives null; malformed JSON throws JsonSyntaxException.
        return gson.fromJson(responseBody, EcoDrive.class);
    }

    @Override
    protected URI buildURI() {
        // Both placeholders are replaced by their encoded ids, userId first. A template holding
        // any other brace placeholder would make URI.create throw IllegalArgumentException.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(userId))
                .replace("{vehicleId}", encode(vehicleId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }
}
