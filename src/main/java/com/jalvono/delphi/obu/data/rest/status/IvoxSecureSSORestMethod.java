/*
 * Requests an SSO token for a user with a POST. It fills the {userId} placeholder in the injected
 * path, serialises the IvoxSecureSSOTokenRequest with Gson as the body, and parses the response
 * JSON into UserProfileInfo. All its collaborators, including the SessionManager, are passed up to
 * DelphiRestMethod.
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
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.model.status.IvoxSecureSSOTokenRequest;

import java.net.URI;

/**
 * Extends the raw DelphiRestMethod type, which lets parseResponseBody declare UserProfileInfo as
 * its return type.
 */
public class IvoxSecureSSORestMethod extends DelphiRestMethod {

    private String resourcePathUri;
    private String userId;
    private IvoxSecureSSOTokenRequest ivoxSecureSSOTokenRequest;

    @Inject
    public IvoxSecureSSORestMethod(ServerErrorHelper serverErrorHelper,
                                   RestClient restClient,
                                   SessionManager sessionManager,
                                   HeaderConfigurator headerConfigurator,
                                   UserConfigurationManager userConfigurationManager,
                                   @Named("GenerateIvoxSSOTokenResourcePath") String resourcePathUri,
                                   @Assisted("userId") String userId,
                                   @Assisted("ivoxSecureSSOTokenRequest") IvoxSecureSSOTokenRequest ivoxSecureSSOTokenRequest){
        super(restClient,sessionManager,headerConfigurator,serverErrorHelper, userConfigurationManager);

        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.ivoxSecureSSOTokenRequest = ivoxSecureSSOTokenRequest;
    }
    @Override
    protected String getLogTag() {
        // Uses the fully qualified class name, unlike the simple names most of the other methods
        // log under.
        return IvoxSecureSSORestMethod.class.getName();
    }

    @Override
    protected UserProfileInfo parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, UserProfileInfo.class);
    }

    @Override
    protected URI buildURI() {
        // String.valueOf turns a null userId into the text "null" in the path; userId "7" with
        // "/users/{userId}/sso" gives "/users/7/sso".
        return URI.create(resourcePathUri.replace("{userId}", String.valueOf(userId)));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.POST)
                .body(new Gson().toJson(ivoxSecureSSOTokenRequest, IvoxSecureSSOTokenRequest.class).getBytes())
                .build();
    }
}
