/*
 * Reads the user id from the request, fetches that user's configurations once, and on a 200 with a
 * body splits them between two stores. The feature permissions go to DelphiConfigurationManager
 * and the tenant settings go to ExternalConfigurationManager. The permissions are written first,
 * and only when present. Any other answer, or a 200 without a body, touches neither store. The
 * cloud's status and message, plus the extra bundle from LoginProcessor.serverErrorBundle, are
 * always sent back through the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.UserConfigurationGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.core.UserConfigurations;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

/**
 * Fetches the user's configuration (worker code 57, extra "com.jalvono.delphi.obu.extra.userId"):
 * on success the feature permissions become the app's feature flags and the tenant settings go
 * to the external configuration.
 */
public class UserConfigurationGetProcessor implements Processor {

    /**
     * Same key that the other login processors read the user id from.
     */
    static final String EXTRA_USER_ID = "com.jalvono.delphi.obu.extra.userId";

    private final UserConfigurationGetRestMethodFactory userConfigurationGetRestMethodFactory;
    private final DelphiConfigurationManager delphiConfigurationManager;
    private final ExternalConfigurationManager externalConfigurationManager;

    @Inject
    public UserConfigurationGetProcessor(UserConfigurationGetRestMethodFactory userConfigurationGetRestMethodFactory,
                                         DelphiConfigurationManager delphiConfigurationManager,
                                         ExternalConfigurationManager externalConfigurationManager) {
        this.userConfigurationGetRestMethodFactory = userConfigurationGetRestMethodFactory;
        this.delphiConfigurationManager = delphiConfigurationManager;
        this.externalConfigurationManager = externalConfigurationManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString(EXTRA_USER_ID);
        RestMethodResult<UserConfigurations> result = userConfigurationGetRestMethodFactory.create(userId).execute();
        // The resource is read before the status check, so a non-200 answer that still carries a
        // body is ignored by the condition below.
        UserConfigurations configurations = result.getResource();
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK && configurations != null) {
            // Missing permissions leave the current feature flags untouched rather than clearing
            // them, while the tenant settings below are still stored.
            if (configurations.permissions != null) {
                delphiConfigurationManager.setUpPermissions(configurations.permissions);
            }
            // Unlike the permissions, the tenant settings are passed without a null check.
            externalConfigurationManager.storeConfigurations(configurations.tenantSettings);
        }
        // Reported whether or not anything was stored.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), LoginProcessor.serverErrorBundle(result));
    }
}
