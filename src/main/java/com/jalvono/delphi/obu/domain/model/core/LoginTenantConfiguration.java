package com.jalvono.delphi.obu.domain.model.core;

import com.google.inject.Inject;
import com.google.inject.name.Named;

/**
 * The tenant this build of the app signs users in for, sent with every login as the credential's
 * client region (setting "login.tenant").
 */
public class LoginTenantConfiguration {

    private final String tenant;

    @Inject
    public LoginTenantConfiguration(@Named("login.tenant") String tenant) {
        this.tenant = tenant;
    }

    public String getTenant() {
        return tenant;
    }
}
