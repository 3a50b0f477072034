package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.LogoutRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Signs the user out (worker code 51): ends the session at the cloud, then in the app, which
 * returns to the login screen. The app's session ends whatever the cloud answers; when the cloud
 * already answered 403, the rest method has expired it.
 */
public class LogoutProcessor implements Processor {

    private final LogoutRestMethodFactory logoutRestMethodFactory;
    private final SessionManager sessionManager;

    @Inject
    public LogoutProcessor(LogoutRestMethodFactory logoutRestMethodFactory, SessionManager sessionManager) {
        this.logoutRestMethodFactory = logoutRestMethodFactory;
        this.sessionManager = sessionManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        Long userId = sessionManager.getSessionUserId();
        RestMethodResult<EmptyResource> result = logoutRestMethodFactory.create(String.valueOf(userId)).execute();
        if (sessionManager.isSessionStarted() || sessionManager.isSessionValid()) {
            sessionManager.endSession();
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
