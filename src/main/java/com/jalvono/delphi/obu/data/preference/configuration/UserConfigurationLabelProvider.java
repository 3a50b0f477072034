/*
 * Turns label tokens held by UserConfigurationManager into display text through
 * LocalizedStringUtil.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.util.LocalizedStringUtil;

public class UserConfigurationLabelProvider {

    private Context context;
    private UserConfigurationManager userConfigurationManager;

    @Inject
    public UserConfigurationLabelProvider(Context context, UserConfigurationManager userConfigurationManager) {
        this.context = context;
        this.userConfigurationManager = userConfigurationManager;
    }

    public String getTermsOfServiceLabel() {

        String label = null;
        String labelToken = userConfigurationManager.getTermsOfServiceLabelToken();

        if (!TextUtils.isEmpty(labelToken)) {
            label = LocalizedStringUtil.getLocalizedStringFromStringToken(context, labelToken);
        }

        // Covers both a missing token and a token that resolves to nothing; either way the
        // built-in terms-of-use button text is used.
        if (TextUtils.isEmpty(label)) {
            label = context.getString(R.string.obu__page_settings_about_termsOfUseButton);
        }

        return label;
    }

    public String getEmergencyNumberLabel() {

        String label = null;
        String labelToken = userConfigurationManager.getEmergencyNumberLabelToken();

        if (!TextUtils.isEmpty(labelToken)) {
            label = LocalizedStringUtil.getLocalizedStringFromStringToken(context, labelToken);
        }

        // There is no fallback here. With no token, or a token that resolves to nothing, the
        // caller gets null or an empty string.
        return label;
    }

}
