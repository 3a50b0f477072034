package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;

import roboguice.RoboGuice;

/**
 * Puts the tenant's service title into user-facing text: every {@link #TENANT_SERVICE_TITLE_TOKEN}
 * in a string is replaced by the title the cloud configured for the tenant (TenantServiceTitle),
 * or by the app name when none is configured.
 */
public final class AppNameUtil {

    public static final String TENANT_SERVICE_TITLE_TOKEN = "{tenantServiceTitle}";

    private AppNameUtil() {
        throw new AssertionError();
    }

    public static String replaceTenantServiceTitleToken(Context context, int resId) {
        return replaceTenantServiceTitleToken(context, context.getString(resId));
    }

    /**
     * Null stays null; text without the token is returned unchanged.
     */
    public static String replaceTenantServiceTitleToken(Context context, String text) {
        if (text == null || !text.contains(TENANT_SERVICE_TITLE_TOKEN)) {
            return text;
        }
        return text.replace(TENANT_SERVICE_TITLE_TOKEN, getTenantServiceTitle(context));
    }

    private static String getTenantServiceTitle(Context context) {
        ExternalConfigurationManager manager = RoboGuice.getInjector(context.getApplicationContext())
                .getInstance(ExternalConfigurationManager.class);
        String title = manager.retrieveConfigurationValue(ExternalConfigurationKey.TenantServiceTitle);
        return TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;
    }
}
