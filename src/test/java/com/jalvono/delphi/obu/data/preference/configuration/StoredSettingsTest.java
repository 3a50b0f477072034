/*
 * Checks three settings stores that sit on Robolectric shared preferences: the authentication
 * token kept by AppConfigurationManagerImpl, display settings in UserConfigurationManagerImpl, and
 * tenant settings in ExternalConfigurationManagerImpl. The token test shows that reading the token
 * depends on the installationId preference, so changing that preference makes the token
 * unreadable. In that case retrieval returns an empty string instead of failing.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvono.delphi.obu.data.preference.ExternalConfiguration;
import com.jalvono.delphi.obu.domain.interactor.notification.PubNubKeys;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * What the app keeps on the device for the signed-in user: the session token (stored obfuscated
 * with the installation id), the display settings taken from the cloud's user data and the
 * tenant's settings from its user configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionTokenIsStoredObfuscatedAndOnlyThisInstallationReadsItBack() {
        SharedPreferences preferences = context.getSharedPreferences("StoredSettingsTest", Context.MODE_PRIVATE);
        AppConfigurationManagerImpl manager = new AppConfigurationManagerImpl(preferences, "en-US");
        // init runs before the token is stored; reading the token back later depends on the
        // installationId preference in these same preferences.
        manager.init();

        manager.storeAuthenticationToken("tok-7f3a91c2");

        // The raw preference value must not contain the token's text.
        assertFalse(preferences.getString("authenticationToken", "").contains("tok-7f3a91c2"));
        assertEquals("tok-7f3a91c2", manager.retrieveAuthenticationToken());
        // Overwriting installationId directly makes the stored token unreadable, and retrieval
        // then gives an empty string.
        preferences.edit().putString("installationId", "another-installation").commit();
        assertEquals("", manager.retrieveAuthenticationToken());
        // Storing null also reads back as an empty string.
        manager.storeAuthenticationToken(null);
        assertEquals("", manager.retrieveAuthenticationToken());
    }

    @Test
    public void profileValuesBecomeDisplaySettingsAndUnknownOnesKeepTheDefaults() {
        // Built with "h:mm a" as the default time format, which is returned until a profile value
        // is set.
        UserConfigurationManagerImpl manager = new UserConfigurationManagerImpl(context, "delphi", "h:mm a");

        assertEquals("h:mm a", manager.getTimeFormat());
        // The profile values "24" and "12" map to the patterns HH:mm and h:mm a.
        manager.setTimeFormat("24");
        assertEquals("HH:mm", manager.getTimeFormat());
        manager.setTimeFormat("12");
        assertEquals("h:mm a", manager.getTimeFormat());

        // "Imperial", in mixed case, maps to IMPERIAL.
        manager.setMeasurementSystem("Imperial");
        assertEquals(MeasurementSystemType.IMPERIAL, manager.getMeasurementSystemType());

        manager.setUserTheme("DELPHICHINA");
        assertEquals(ThemeType.delphiChina, manager.getUserTheme());
        // An unknown theme name falls back to ThemeType.delphi.
        manager.setUserTheme("no-such-theme");
        assertEquals(ThemeType.delphi, manager.getUserTheme());
    }

    @Test
    public void tenantSettingsKeepTheExternalAppsLabelAndIntentAsSentAndMakeUrlsWhole() {
        SharedPreferences preferences = context.getSharedPreferences("StoredSettingsTest", Context.MODE_PRIVATE);
        AppConfigurationManagerImpl app = new AppConfigurationManagerImpl(preferences, "en-US");
        // The external manager is wired to the PubNub keys, keyless ride and app managers on the
        // same preferences, plus a user configuration manager.
        ExternalConfigurationManagerImpl manager = new ExternalConfigurationManagerImpl(preferences, new PubNubKeys(preferences),
                new KeylessRideConfigurationManger(preferences), app, new UserConfigurationManagerImpl(context, "delphi", "h:mm a"));

        manager.storeConfigurations(Arrays.asList(setting(ExternalConfigurationKey.ExternalAppLabel, "Roadside help"),
                setting(ExternalConfigurationKey.ExternalAppAndroid, "com.example.roadside"),
                setting(ExternalConfigurationKey.SupportURL, "support.example.test")));

        assertEquals("Roadside help", manager.retrieveConfigurationValue(ExternalConfigurationKey.ExternalAppLabel));
        assertEquals("com.example.roadside", manager.retrieveConfigurationValue(ExternalConfigurationKey.ExternalAppAndroid));
        assertEquals("http://support.example.test", manager.retrieveConfigurationValue(ExternalConfigurationKey.SupportURL));
    }

    /**
     * Builds one key and value pair, as the tenant configuration would deliver it.
     */
    private static ExternalConfiguration setting(ExternalConfigurationKey key, String value) {
        ExternalConfiguration configuration = new ExternalConfiguration();
        configuration.key = key;
        configuration.value = value;
        return configuration;
    }
}
