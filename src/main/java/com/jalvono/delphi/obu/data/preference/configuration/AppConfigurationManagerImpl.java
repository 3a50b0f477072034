/*
 * Persists app settings in the injected SharedPreferences: an installation id created once, the
 * app version name, three locale strings with a shared fallback, and an authentication token. Each
 * store method writes only when the value is non-empty and differs from what its getter reads
 * back, and every write goes through SharedPreferencesCompat.apply. init runs after injection and
 * must come before the token methods, so that they find a generated installation id.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

import java.util.UUID;

import roboguice.util.Ln;

@Singleton
public class AppConfigurationManagerImpl implements AppConfigurationManager {

    private static final String LOCALE = "appLocale";
    private static final String SYSTEM_LOCALE = "systemLocale";
    private static final String CLIENT_DEFAULT_LOCALE = "clientDefaultLocale";
    private static final String INSTALL_ID = "installationId";
    private static final String AUTHENTICATION_TOKEN = "authenticationToken";
    /**
     * Returned when no installation id is stored; init treats a stored value equal to it as
     * absent.
     */
    private static final String INSTALL_ID_DEFAULT_VALUE = "";

    private static final String APP_VERSION = "appVersionName";

    private final SharedPreferences sharedPreferences;
    /**
     * Injected under the name locale.default; each locale getter falls back to it when its key is
     * unset, and retrieveDefaultLocale returns it directly.
     */
    private String defaultLocale;

    /**
     * Constructor.
     *
     * @param sharedPreferences The SharedPreferences to use.
     * @param defaultLocale     The default locale.
     */
    @Inject
    public AppConfigurationManagerImpl(SharedPreferences sharedPreferences,
                                       @Named("locale.default") String defaultLocale) {

        this.sharedPreferences = sharedPreferences;
        this.defaultLocale = defaultLocale;
    }

    /**
     * Generates an id only when none is stored, so the id survives restarts and stays fixed for
     * the installation until the preferences are cleared.
     */
    @PostInjection
    public void init() {

        if (INSTALL_ID_DEFAULT_VALUE.equals(sharedPreferences.getString(INSTALL_ID,
                INSTALL_ID_DEFAULT_VALUE))) {
            generateInstallationId();
        }

    }

    private void generateInstallationId() {

        // randomUUID gives a random version-4 UUID, rendered as 36 characters with hyphens.
        String installationId = UUID.randomUUID().toString();
        SharedPreferencesCompat.apply(sharedPreferences.edit().putString(INSTALL_ID,
                installationId));

        Ln.d("New installationID created and saved: " + installationId);
    }

    @Override
    public String getInstallationId() {

        return sharedPreferences.getString(INSTALL_ID, INSTALL_ID_DEFAULT_VALUE);
    }


    @Override
    public String getAppVersionName() {

        // Reads as Unknown until setAppVersionName stores a name.
        return sharedPreferences.getString(APP_VERSION, "Unknown");
    }

    @Override
    public void setAppVersionName(String appVersionName) {

        String installedVersionName = getAppVersionName();

        // Null or empty names are ignored, and an unchanged name causes no write or log;
        // TextUtils.equals tolerates null on either side.
        if (!TextUtils.isEmpty(appVersionName) && !TextUtils.equals(installedVersionName, appVersionName)) {
            SharedPreferencesCompat.apply(sharedPreferences.edit().putString(APP_VERSION, appVersionName));

            Ln.d("App version name was UPDATED to %s", appVersionName);
        }
    }

    @Override
    public void storeAppLocale(String locale) {

        // Because the comparison uses the getter's fallback, storing a locale equal to
        // defaultLocale while nothing is stored writes nothing and leaves the key unset; the other
        // two store methods behave the same way.
        String prevLocale = retrieveAppLocale();

        if (!TextUtils.isEmpty(locale) && !TextUtils.equals(prevLocale, locale)) {
            SharedPreferencesCompat.apply(sharedPreferences.edit().putString(LOCALE, locale));

            Ln.d("Locale was UPDATED to %s", locale);
        }
    }

    @Override
    public String retrieveAppLocale() {

        return sharedPreferences.getString(LOCALE, defaultLocale);
    }

    @Override
    public String retrieveAppLocaleForBackend() {

        String locale = "en-US";
        // Only the language part before the first hyphen counts: en-GB gives en-US, zh-TW gives
        // zh-CN, and fr-FR gives fr. A value using an underscore, such as pt_BR, has no hyphen and
        // comes back whole, lowercased as pt_br.
        String[] localeParts = (sharedPreferences.getString(LOCALE, defaultLocale)).split("-");

        if (localeParts[0].equalsIgnoreCase("en"))
            locale = "en-US";
        else if (localeParts[0].equalsIgnoreCase("zh"))
            locale = "zh-CN";
        else
            locale = localeParts[0].toLowerCase();

        return locale;
    }

    @Override
    public void storeSystemLocale(String locale) {

        String prevLocale = retrieveSystemLocale();

        if (!TextUtils.isEmpty(locale) && !TextUtils.equals(prevLocale, locale)) {

            SharedPreferencesCompat.apply(sharedPreferences.edit().putString(SYSTEM_LOCALE, locale));

            Ln.d("Locale was UPDATED to %s", locale);
        }
    }

    @Override
    public String retrieveSystemLocale() {

        return sharedPreferences.getString(SYSTEM_LOCALE, defaultLocale);
    }

    @Override
    public void storeClientDefaultLocale(String locale) {

        String prevLocale = retrieveClientDefaultLocale();

        if (!TextUtils.isEmpty(locale) && !TextUtils.equals(prevLocale, locale)) {
            SharedPreferencesCompat.apply(sharedPreferences.edit().putString(CLIENT_DEFAULT_LOCALE,
                    locale));

            Ln.d("Locale was UPDATED to %s", locale);
        }
    }

    @Override
    public String retrieveClientDefaultLocale() {

        return sharedPreferences.getString(CLIENT_DEFAULT_LOCALE, defaultLocale);
    }

    @Override
    public String retrieveDefaultLocale() {

        return defaultLocale;
    }

    @Override
    public void storeAuthenticationToken(String token) {

        // Stored obfuscated with the installation id
        token = ConfigUtil.obfuscate(getInstallationId(), token);

        SharedPreferencesCompat.apply(sharedPreferences.edit().putString(AUTHENTICATION_TOKEN,
                token));

    }

    @Override
    public String retrieveAuthenticationToken() {

        // A missing token reads as the empty string before it is handed to ConfigUtil with the
        // installation id.
        String token = sharedPreferences.getString(AUTHENTICATION_TOKEN, "");
        token = ConfigUtil.deObfuscate(getInstallationId(), token);

        return token;
    }

}
