/*
 * Sends a user's edited profile to the server with an HTTP PUT and parses the profile the server
 * answers with. The caller supplies the user id and the UserProfileInfo through
 * UserProfileInfoSetRestMethodFactory; the path template and the helpers passed to
 * DelphiRestMethod are injected. The id is read only to address the resource, while the profile
 * object becomes the JSON body, so the two are kept as separate fields.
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
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;

import java.net.URI;
import java.nio.charset.Charset;

/**
 * Puts the user's changed profile as JSON and parses the stored profile the cloud answers with
 * into a UserProfileInfo.
 */
public class UserProfileInfoSetRestMethod extends DelphiRestMethod<UserProfileInfo> {

    private final String resourcePath;
    private final String userId;
    /**
     * Serialized in full as the request body; it is not used to build the URI.
     */
    private final UserProfileInfo userProfileInfo;

    @Inject
    public UserProfileInfoSetRestMethod(RestClient restClient,
                                        SessionManager sessionManager,
                                        HeaderConfigurator headerConfigurator,
                                        ServerErrorHelper serverErrorHelper,
                                        UserConfigurationManager userConfigurationManager,
                                        @Named("UserProfileInfoSetResourcePath") String resourcePath,
                                        @Assisted("userId") String userId,
                                        @Assisted("userProfileInfo") UserProfileInfo userProfileInfo) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.userId = userId;
        this.userProfileInfo = userProfileInfo;
    }

    @Override
    protected String getLogTag() {
        return UserProfileInfoSetRestMethod.class.getSimpleName();
    }

    @Override
    protected UserProfileInfo parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, UserProfileInfo.class);
    }

    @Override
    protected URI buildURI() {
        // userId goes into the path without encode, so characters illegal in a URI make URI.create
        // throw IllegalArgumentException.
        return URI.create(resourcePath.replace("{userId}", userId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Passing UserProfileInfo.class makes Gson serialize by the declared type, so fields that
        // only a subclass instance adds would not be written. The JSON is sent as UTF-8 bytes.
        return new Request.Builder(requestUri)
                .method(RestClient.Method.PUT)
                .body(new Gson().toJson(userProfileInfo, UserProfileInfo.class).getBytes(Charset.forName("UTF-8")))
                .build();
    }
}
