/*
 * Reads the email address, executes one REST call built by the factory, and hands its status code
 * and message to the callback. The extra is LoginProcessor's server-error bundle. No redirect is
 * followed: a 3xx status is reported as is.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.ForgotUsernameRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Asks the cloud to mail the user names registered with an email address (worker code 37, extra
 * "com.jalvono.delphi.obu.extra.emailAddress") and reports its answer.
 */
public class ForgotUsernameProcessor implements Processor {

    static final String EXTRA_EMAIL_ADDRESS = "com.jalvono.delphi.obu.extra.emailAddress";

    private final ForgotUsernameRestMethodFactory forgotUsernameRestMethodFactory;

    @Inject
    public ForgotUsernameProcessor(ForgotUsernameRestMethodFactory forgotUsernameRestMethodFactory) {
        this.forgotUsernameRestMethodFactory = forgotUsernameRestMethodFactory;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // A missing key gives null, which is passed to the factory unchanged.
        String emailAddress = requestData.getString(EXTRA_EMAIL_ADDRESS);
        RestMethodResult<EmptyResource> result = forgotUsernameRestMethodFactory.create(emailAddress).execute();
        // The bundle is empty unless the result is a DelphiRestMethodResult holding a server
        // error.
        return callback.send(result.getStatusCode(), result.getStatusMsg(),
                LoginProcessor.serverErrorBundle(result));
    }
}
