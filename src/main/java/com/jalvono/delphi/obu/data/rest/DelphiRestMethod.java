/*
 * Base for REST calls that sign each request with the current session token and keep the session
 * in step with each response. doRequest adds the default headers before delegating. authorize is
 * used because getRequestSigner returns this object, and it adds the Authorization header only
 * while the session is valid. When a status code arrived, buildResult first expires the session on
 * 403 or refreshes its token from the response's Authorization header. It then stores the
 * Measurement-System header and wraps the parent result, so server error messages from the headers
 * can replace its status message.
 */
package com.jalvono.delphi.obu.data.rest;

import android.text.TextUtils;

import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DelphiRestMethod<T extends Resource> extends AbstractRestMethod<T> implements RequestSigner, ResponseSignatureExtractor {

    private RestClient restClient;
    private SessionManager sessionManager;
    private HeaderConfigurator headerConfigurator;
    private ServerErrorHelper serverErrorHelper;
    private UserConfigurationManager userConfigurationManager;

    public DelphiRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator,
                            ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager) {
        this.restClient = restClient;
        this.sessionManager = sessionManager;
        this.headerConfigurator = headerConfigurator;
        this.serverErrorHelper = serverErrorHelper;
        this.userConfigurationManager = userConfigurationManager;
    }

    /**
     * Leaves every collaborator null; the session steps check sessionManager for null and skip
     * their work.
     */
    protected DelphiRestMethod() {
    }

    @Override
    protected RestClient getRestClient() {
        return restClient;
    }

    @Override
    protected RequestSigner getRequestSigner() {
        return this;
    }

    @Override
    protected Response doRequest(Request request) {
        headerConfigurator.addDefaultHeaders(request);
        return super.doRequest(request);
    }

    @Override
    protected RestMethodResult<T> buildResult(Response response) {
        if (response.statusCode > 0) { // only read headers when a status code was received
            updateOrExpireSession(response);
            applyResponseHeaderInfo(response);
        }
        RestMethodResult<T> result = super.buildResult(response);
        return buildResultWithServerError(result, response.headers);
    }

    /**
     * Writes the token in the same "WRAP access_token = " form that getAuthorizationToken strips,
     * so token abc becomes "WRAP access_token = abc"; a null request or an empty token adds
     * nothing.
     */
    protected void authorise(final Request request, String token) {
        if (request != null && !TextUtils.isEmpty(token)) {
            List<String> value = new ArrayList<String>(1);
            value.add("WRAP access_token = " + token);
            request.addHeader("Authorization", value);
        }
    }

    public String extractAuthorization(Response response) {
        return getAuthorizationToken(response.headers);
    }

    @Override
    public void authorize(Request request) {
        if ((sessionManager != null) && sessionManager.isSessionValid()) { // check to see if there is an active session and if it has been invalidated
            authorise(request, sessionManager.getSessionToken());
        }
    }

    private void updateOrExpireSession(Response response) {
        if ((sessionManager != null) && sessionManager.isSessionStarted()) { // nothing to update or expire without a started session
            // A 403 ends the session; any other status with a non-empty Authorization header
            // replaces the token, so a 200 carrying "WRAP access_token = xyz" calls
            // updateSession("xyz").
            if (response.statusCode == 403) {
                sessionManager.expireSession();
            } else {
                String token = extractAuthorization(response); // check for an authorization header to update the current session
                if (!TextUtils.isEmpty(token)) { // only update the token if it is non-empty
                    sessionManager.updateSession(token);
                }
            }
        }
    }

    private void applyResponseHeaderInfo(Response response) {
        // Tries the exact header name, then the all-lowercase one; only the first value is used,
        // and an empty value leaves the setting unchanged.
        List<String> measurementSystem = response.headers.get("Measurement-System");
        if (measurementSystem == null) {
            measurementSystem = response.headers.get("measurement-system");
        }
        if (measurementSystem != null && measurementSystem.size() > 0) {
            String valueString = measurementSystem.get(0);
            if (!TextUtils.isEmpty(valueString)) {
                userConfigurationManager.setMeasurementSystem(valueString);
            }
        }
    }

    private DelphiRestMethodResult<T> buildResultWithServerError(RestMethodResult<T> result, Map<String, List<String>> headers) {
        ServerError serverError = serverErrorHelper.extractServerError(headers);
        // Non-empty formatted server error messages take precedence over the status message from
        // the parent result.
        String statusMsg = !TextUtils.isEmpty(serverError.getErrorMessagesFormatted()) ? serverError.getErrorMessagesFormatted() : result.getStatusMsg();
        return new DelphiRestMethodResult<T>(result.getStatusCode(), statusMsg, result.getResource(), serverError);
    }

    private String getAuthorizationToken(Map<String, List<String>> headers) {
        List<String> value = headers.get("Authorization");
        if (value == null) {
            value = headers.get("authorization");
        }
        String token = null;
        // Only the first header value is read. The fixed offset 20 is the length of the prefix
        // written by authorise, so "WRAP access_token = xyz" yields "xyz". A missing or empty
        // header returns null.
        if (value != null && value.size() > 0) {
            if (!TextUtils.isEmpty(value.get(0))) { // skip empty header values
                // strip the "WRAP access_token = " prefix
                token = value.get(0).substring(20);
            }
        }
        return token;
    }
}
