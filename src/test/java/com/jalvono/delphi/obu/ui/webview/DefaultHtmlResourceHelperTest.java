package com.jalvono.delphi.obu.ui.webview;

import android.content.Context;

import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import static org.junit.Assert.assertEquals;

/**
 * The themed asset lookup of the web pages: the user's theme folder when it holds the file, the
 * fallback theme's folder otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultHtmlResourceHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DefaultHtmlResourceHelper helper(String userTheme, String fallbackTheme) {
        UserConfigurationManagerImpl userConfiguration = new UserConfigurationManagerImpl(context, "delphi", "12");
        userConfiguration.setUserTheme(userTheme);
        return new DefaultHtmlResourceHelper(context, URI.create("file:///android_asset/"), fallbackTheme, userConfiguration);
    }

    @Test
    public void userThemeWithoutThePageFallsBackToTheFallbackTheme() {
        DefaultHtmlResourceHelper helper = helper("verizon", "delphi");

        assertEquals("delphi/", helper.retrieveRelativeHtmlResourcePath("login_page.vtl"));
        assertEquals("file:///android_asset/delphi/", helper.retrieveAbsoluteHtmlResourcePath("login_page.vtl"));
        assertEquals("../delphi/css/login_page.css", helper.retrieveRelativeCssResourcePath("login_page.css"));
    }

    @Test
    public void userThemeHoldingThePageIsUsedAndMissingFilesFallBack() {
        DefaultHtmlResourceHelper helper = helper("delphi", "anwb");

        assertEquals("delphi/", helper.retrieveRelativeHtmlResourcePath("login_page.vtl"));
        assertEquals("../delphi/css/login_page.css", helper.retrieveRelativeCssResourcePath("login_page.css"));
        // The default path takes the user theme "delphi", not the fallback "anwb".
        assertEquals("file:///android_asset/delphi/", helper.retrieveDefaultHtmlResourcePath());
        // A file that no folder holds still resolves to the fallback theme, for pages and
        // stylesheets alike.
        assertEquals("anwb/", helper.retrieveRelativeHtmlResourcePath("no_such_page.vtl"));
        assertEquals("../anwb/css/no_such.css", helper.retrieveRelativeCssResourcePath("no_such.css"));
    }
}
