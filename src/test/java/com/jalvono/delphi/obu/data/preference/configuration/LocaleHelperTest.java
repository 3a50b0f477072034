/*
 * Checks LocaleHelper's choice of locale, using a configuration on the default shared preferences
 * with "en-US" as the configured default. Each test sets the JVM default locale, stores a system
 * locale, a client default or both, and reads the result. The expectations treat "en" as a
 * supported language and "fr" and "de" as unsupported.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The app's locale: the system locale when the app has strings in its language, else the client
 * default when it has, else the configured default.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * "en-US" is the fallback when neither the system locale nor the client default has a
     * supported language.
     */
    private final AppConfigurationManagerImpl appConfiguration =
            new AppConfigurationManagerImpl(PreferenceManager.getDefaultSharedPreferences(context), "en-US");
    private final LocaleHelper localeHelper = new LocaleHelper(context, appConfiguration);

    @Test
    public void systemLocaleInASupportedLanguageIsKeptWithItsCountry() {
        Locale.setDefault(new Locale("en", "GB"));
        // Stored as a language tag that keeps the country: en-GB.
        localeHelper.storeSystemLocale(Locale.getDefault());

        assertEquals("en-GB", appConfiguration.retrieveSystemLocale());
        assertEquals(new Locale("en", "GB"), localeHelper.retrieveSupportedLocale());
    }

    @Test
    public void unsupportedLanguagesFallBackToTheDefaultLocale() {
        Locale.setDefault(new Locale("fr", "FR"));
        localeHelper.storeSystemLocale(Locale.getDefault());
        // de-DE is unsupported as well, so the configured en-US wins.
        appConfiguration.storeClientDefaultLocale("de-DE");

        assertEquals(new Locale("en", "US"), localeHelper.retrieveSupportedLocale());
    }

    @Test
    public void clientDefaultInASupportedLanguageComesBeforeTheDefault() {
        Locale.setDefault(new Locale("fr", "FR"));
        // With French unsupported, the client default en-AU is chosen ahead of the en-US default.
        appConfiguration.storeClientDefaultLocale("en-AU");

        assertEquals(new Locale("en", "AU"), localeHelper.retrieveSupportedLocale());
    }
}
