/*
 * Checks that a launcher start with no stored session goes from the splash screen to
 * LoginActivity, and that its WebView holds generated HTML with a form and a login( script call; a
 * new Device is made in setUp for each test and stopped in tearDown.
 */
package com.jalvono.delphi.obu.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.jalvono.delphi.obu.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void withoutSessionTheLauncherReachesTheGeneratedLoginPage() {
        Activity top = device.launch(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertTrue(top instanceof LoginActivity);
        WebView page = Device.find(top.getWindow().getDecorView(), WebView.class);
        // The page is loaded with loadDataWithBaseURL, so its HTML is read back from the WebView
        // shadow rather than fetched.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The HTML itself is the failure message, so a failing run prints the page.
        assertTrue(html, html.contains("<form") && html.contains("login("));
    }
}
