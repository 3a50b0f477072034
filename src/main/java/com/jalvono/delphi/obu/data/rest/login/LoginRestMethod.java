/*
 * Logs a user in by serialising the whole Credential with Gson and POSTing it to the injected
 * login path with a Device-Name header added. The response body is parsed into a User. buildResult
 * captures the authorization value from the response into token, which getSessionToken returns, so
 * the token is only available after the result is built. As in the forgot-password call, a
 * redirect status yields a result carrying the location from CloudUrlUtil.
 */
package com.jalvono.delphi.obu.data.rest.login;

import android.os.Build;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.Response;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlUtil;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.model.core.User;

import java.net.URI;

import javax.inject.Named;

public class LoginRestMethod extends DelphiRestMethod<User> {

    private String resourcePath;

    /**
     * Null until buildResult runs; each buildResult call overwrites it with extractAuthorization's
     * value for that response.
     */
    private String token;

    /**
     * Kept locally so addDeviceNameHeader can format the header value.
     */
    private HeaderConfigurator headerConfigurator;

    private Credential credential;

    @Inject
    public LoginRestMethod(RestClient restClient,
                           SessionManager sessionManager,
                           HeaderConfigurator headerConfigurator,
                           ServerErrorHelper serverErrorHelper,
                           UserConfigurationManager userConfigurationManager,
                           @Named("LoginResourcePath") String resourcePath,
                           @Assisted("credential") Credential credential) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.headerConfigurator = headerConfigurator;
        this.credential = credential;
    }

    @Override
    protected String getLogTag() {
        return LoginRestMethod.class.getSimpleName();
    }

    @Override
    protected User parseResponseBody(final String responseBody) {
        // Gson maps JSON fields onto User by name; an empty body yields null rather than an
        // exception.
        return new Gson().fromJson(responseBody, User.class);
    }

    @Override
    protected URI buildURI() {
        return URI.create(resourcePath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Sends the credential as JSON body and adds the device name header.
        Request request = buildRequest(requestUri, getJsonData());
        addDeviceNameHeader(request);
        return request;
    }

    /**
     * Stores the session token from the response before building the default result.
     */
    @Override
    protected RestMethodResult<User> buildResult(final Response response) {
        // Captured first, from the raw response, whether or not the status turns out to be a
        // redirect.
        token = super.extractAuthorization(response);

        DelphiRestMethodResult<User> result = (DelphiRestMethodResult<User>)super.buildResult(response);
        // A redirect result keeps the status and the parsed User but swaps in the extracted
        // redirect location.
        if(CloudUrlUtil.isHttpRedirectResponse(response.statusCode)){
            result = new DelphiRestMethodResult<>(response.statusCode,
                    CloudUrlUtil.extractLocationRedirectHeader(response),
                    result.getResource(),
                    null);
        }
        return result;
    }

    private Request buildRequest(URI requestUri, String jsonData) {
        return new Request
                .Builder(requestUri)
                .method(RestClient.Method.POST)
                .body(jsonData.getBytes())
                .build();
    }

    private void addDeviceNameHeader(Request request) {
        // The value is manufacturer and model joined by one space: a MANUFACTURER of "Acme" and a
        // MODEL of "X1" give "Acme X1", which createHeaderValue then formats.
        request.addHeader("Device-Name",
                headerConfigurator.createHeaderValue(Build.MANUFACTURER + " " + Build.MODEL));
    }

    private String getJsonData() {
        // Serialises every non-transient, non-static field Gson finds on Credential, so any field
        // added there is sent too.
        return new Gson().toJson(credential, Credential.class);
    }

    public String getSessionToken() {
        return token;
    }

}
