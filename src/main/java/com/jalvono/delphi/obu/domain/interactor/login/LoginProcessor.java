package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.ErrorCode;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.LoginRestMethod;
import com.jalvono.delphi.obu.data.rest.login.LoginRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.model.core.User;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

import roboguice.util.Ln;

/**
 * Signs a user in (worker code 10) with a username and password or with a single-sign-on token.
 * When the cloud redirects to the user's region, that region's URL becomes the cloud base URL and
 * the login is sent again. On success the session (user id and token) is started; a cloud error
 * goes back with the result as its ServerError.
 */
public class LoginProcessor implements Processor {

    /**
     * The error the cloud answers an SSO login with (status 500) when the token, signature or app id
     * is not accepted.
     */
    public static final ErrorCode SINGLE_SIGN_ON_BAD_CREDENTIALS_ERROR_CODE = ErrorCode.E_10120;

    /** Region redirects followed for one login, so a redirect loop ends. */
    static final int MAX_REDIRECTS = 3;

    private final LoginRestMethodFactory loginRestMethodFactory;
    private final SessionManager sessionManager;
    private final CloudUrlManager cloudUrlManager;

    @Inject
    public LoginProcessor(LoginRestMethodFactory loginRestMethodFactory, SessionManager sessionManager,
                          CloudUrlManager cloudUrlManager) {
        this.loginRestMethodFactory = loginRestMethodFactory;
        this.sessionManager = sessionManager;
        this.cloudUrlManager = cloudUrlManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        Credential credential = new Credential(requestData);

        LoginRestMethod method = loginRestMethodFactory.create(credential);
        RestMethodResult<User> result = method.execute();
        for (int redirects = 0; CloudUrlUtil.isHttpRedirectResponse(result.getStatusCode())
                && !TextUtils.isEmpty(result.getStatusMsg()) && redirects < MAX_REDIRECTS; redirects++) {
            // For a redirect the status message is the Location: the base URL of the user's region.
            Ln.d("Login redirected to %s", result.getStatusMsg());
            cloudUrlManager.storeCloudBaseUrl(result.getStatusMsg());
            method = loginRestMethodFactory.create(credential);
            result = method.execute();
        }

        int statusCode = result.getStatusCode();
        String statusMsg = result.getStatusMsg();
        if (statusCode == HttpURLConnection.HTTP_OK) {
            User user = result.getResource();
            String token = method.getSessionToken();
            if (user == null || TextUtils.isEmpty(token)) {
                statusCode = -1;
                statusMsg = "The login response holds no user or no session token";
            } else {
                sessionManager.startSession(user.userId, token);
            }
        }

        return callback.send(statusCode, statusMsg, serverErrorBundle(result));
    }

    /**
     * A bundle with the result's ServerError, when it has one.
     */
    static Bundle serverErrorBundle(RestMethodResult<?> result) {
        Bundle extra = new Bundle();
        if (result instanceof DelphiRestMethodResult && ((DelphiRestMethodResult<?>) result).getServerError() != null) {
            RequestHelperUtil.bundleServerError(extra, ((DelphiRestMethodResult<?>) result).getServerError());
        }
        return extra;
    }
}
