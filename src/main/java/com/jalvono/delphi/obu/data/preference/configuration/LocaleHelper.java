/*
 * Chooses the app's locale by falling back from the system locale to a client default and then to
 * the injected default. Each candidate is tested against the languages the app has resources for.
 * Locales are stored and read as strings through AppConfigurationManager and converted with
 * LocaleUtil.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.Context;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.util.LocaleUtil;
import com.jalvono.delphi.obu.util.LocalizedStringUtil;

import java.util.Locale;

public class LocaleHelper {

    private Context context;
    private AppConfigurationManager appConfigurationManager;

    @Inject
    public LocaleHelper(Context context, AppConfigurationManager appConfigurationManager) {
        this.context = context;
        this.appConfigurationManager = appConfigurationManager;
    }

    public Locale retrieveSupportedLocale() {

        Locale locale;

        // Support is tested on the live Locale.getDefault(), but the returned locale is parsed
        // from the stored system locale. storeSystemLocale should therefore run first; until then
        // retrieveSystemLocale yields the default locale string.
        if (isSystemLocaleSupported()) {
            locale = getSystemLocale();
        } else if (isClientDefaultLocaleSupported()) {
            locale = getClientDefaultLocale();
        } else {
            // The injected default is returned without a support check.
            locale = getDefaultLocale();
        }

        return locale;
    }

    public void storeSystemLocale(Locale systemLocale) {
        this.appConfigurationManager.storeSystemLocale(LocaleUtil.getLocaleName(systemLocale));
    }

    public void storeAppLocale(Locale locale) {
        this.appConfigurationManager.storeAppLocale(LocaleUtil.getLocaleName(locale));
    }

    private boolean isLocaleSupported(Locale locale) {

        String language = locale.getLanguage();
        // Reads the obu__metadata_lang resource as seen for this language. The language counts as
        // supported only when that value names the same language; for example, fr with a resource
        // value of en-US is rejected.
        String localeString = LocalizedStringUtil.getStringForLanguage(context, R.string.obu__metadata_lang, language);
        Locale supportedLocale = LocaleUtil.getLocale(localeString);
        String supportedLanguage = supportedLocale.getLanguage();

        return language.equals(supportedLanguage);
    }

    private boolean isSystemLocaleSupported() {
        return isLocaleSupported(Locale.getDefault());
    }

    private boolean isClientDefaultLocaleSupported() {
        return isLocaleSupported(LocaleUtil.getLocale(appConfigurationManager.retrieveClientDefaultLocale()));
    }

    private Locale getSystemLocale() {
        return LocaleUtil.getLocale(appConfigurationManager.retrieveSystemLocale());
    }

    private Locale getClientDefaultLocale() {
        return LocaleUtil.getLocale(appConfigurationManager.retrieveClientDefaultLocale());
    }

    private Locale getDefaultLocale() {
        return LocaleUtil.getLocale(appConfigurationManager.retrieveDefaultLocale());
    }

}
