/*
 * Persists installation identity, app version, three locale strings and the authentication token.
 * Store methods pair with retrieve methods, and retrieveAppLocaleForBackend gives a reduced form
 * of the stored app locale.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

public interface AppConfigurationManager {

    public String getInstallationId();

    public String getAppVersionName();

    public void setAppVersionName(String appVersionName);

    public void storeAppLocale(String locale);

    public String retrieveAppLocale();

    public String retrieveAppLocaleForBackend();

    public void storeSystemLocale(String locale);

    public String retrieveSystemLocale();

    public void storeClientDefaultLocale(String locale);

    public String retrieveClientDefaultLocale();

    public String retrieveDefaultLocale();

    public void storeAuthenticationToken(String token);

    public String retrieveAuthenticationToken();
}
