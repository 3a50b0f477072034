/*
 * Sends a reset request for the username from the bundle. While the answer is a 3xx with a
 * non-empty status message, the message is stored as the cloud base URL and the request is built
 * and sent again, at most LoginProcessor.MAX_REDIRECTS times. The stored URL stays in the
 * preferences for later requests too, not just this one. The final answer's status and message go
 * to the callback with LoginProcessor's server-error bundle.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.ForgotPasswordRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Asks the cloud to reset a forgotten password (worker code 36, extra
 * "com.jalvono.delphi.obu.extra.username"). Like a login, a redirect to the user's region makes
 * that region's URL the cloud base URL and the request is sent again there.
 */
public class ForgotPasswordProcessor implements Processor {

    static final String EXTRA_USERNAME = "com.jalvono.delphi.obu.extra.username";

    private final ForgotPasswordRestMethodFactory forgotPasswordRestMethodFactory;
    private final CloudUrlManager cloudUrlManager;

    @Inject
    public ForgotPasswordProcessor(ForgotPasswordRestMethodFactory forgotPasswordRestMethodFactory,
                                   CloudUrlManager cloudUrlManager) {
        this.forgotPasswordRestMethodFactory = forgotPasswordRestMethodFactory;
        this.cloudUrlManager = cloudUrlManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String username = requestData.getString(EXTRA_USERNAME);
        RestMethodResult<EmptyResource> result = forgotPasswordRestMethodFactory.create(username).execute();
        // The bound counts redirects followed, so with MAX_REDIRECTS 3 at most four requests go
        // out. If the fourth still redirects, its 3xx status is what the callback receives.
        for (int redirects = 0; CloudUrlUtil.isHttpRedirectResponse(result.getStatusCode())
                && !TextUtils.isEmpty(result.getStatusMsg()) && redirects < LoginProcessor.MAX_REDIRECTS; redirects++) {
            // The URL is stored before the retry, and the retry is built anew from the factory.
            cloudUrlManager.storeCloudBaseUrl(result.getStatusMsg());
            result = forgotPasswordRestMethodFactory.create(username).execute();
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), LoginProcessor.serverErrorBundle(result));
    }
}
