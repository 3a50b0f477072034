/*
 * Writes an ObuHotspotConfig with a PUT and parses the configuration the server returns. Unlike
 * the get request, the user and OBU ids are read from the config object itself, and that object
 * also becomes the whole JSON body. It shares the ObuHotspotConfigResourcePath template with
 * ObuHotspotConfigGetRestMethod, so a read and a write for the same ids hit the same URI.
 */
package com.jalvono.delphi.obu.data.rest.settings;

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
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;

import java.net.URI;
import java.nio.charset.Charset;

import static com.jalvono.delphi.obu.util.UriComponentEncoder.encode;

/**
 * Sends a PUT with one part (mode, network key or SSID) of the Wi-Fi hotspot configuration of a
 * user's OBU, and parses the configuration the server keeps.
 */
public class ObuHotspotConfigSetRestMethod extends DelphiRestMethod<ObuHotspotConfig> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final String resourcePathUri;
    /**
     * Supplies the userId and obuId for the path and the entire body; those two ids are also
     * serialized into the body unless they are null or transient.
     */
    private final ObuHotspotConfig config;

    @Inject
    public ObuHotspotConfigSetRestMethod(RestClient restClient,
                                         SessionManager sessionManager,
                                         HeaderConfigurator headerConfigurator,
                                         ServerErrorHelper serverErrorHelper,
                                         UserConfigurationManager userConfigurationManager,
                                         @Named("ObuHotspotConfigResourcePath") String resourcePathUri,
                                         @Assisted("config") ObuHotspotConfig config) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.config = config;
    }

    @Override
    protected String getLogTag() {
        return ObuHotspotConfigSetRestMethod.class.getSimpleName();
    }

    @Override
    protected ObuHotspotConfig parseResponseBody(String responseBody) {
        // Parses into a new object, not the config that was sent; Gson gives null for an empty
        // reply and throws JsonSyntaxException on malformed JSON.
        return gson.fromJson(responseBody, ObuHotspotConfig.class);
    }

    @Override
    protected URI buildURI() {
        // For example, /users/{userId}/obus/{obuId}/hotspot with config.userId u7 and config.obuId
        // o9 becomes /users/u7/obus/o9/hotspot; URI.create throws IllegalArgumentException on an
        // invalid result.
        return URI.create(resourcePathUri
                .replace("{userId}", encode(config.userId))
                .replace("{obuId}", encode(config.obuId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Gson omits null fields by default, so fields left null on config are absent from the
        // body, and the server sees only the parts that were set.
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.PUT)
                .body(gson.toJson(config).getBytes(UTF_8))
                .build();
    }
}
