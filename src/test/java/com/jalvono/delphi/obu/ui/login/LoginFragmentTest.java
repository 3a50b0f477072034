/*
 * Robolectric tests that launch the login screen on a fresh Device, read the HTML its WebView was
 * given, and drive the page's JavaScript bridge. Two tests store a cloud base URL through
 * CloudUrlManager before showLoginPage, because the generated page marks the selected environment
 * when it is built. Bridge calls then change the stored URL and show a toast, or open another
 * screen and run script in the page.
 */
package com.jalvono.delphi.obu.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;
import com.jalvono.delphi.obu.ui.webview.AbstractWebviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login page generated from login_page.vtl, and the page's bridge calls that act on the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own Device, which tearDown stops.
        device = new Device();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private WebView showLoginPage() {
        // Launches LoginActivity and searches its decor view hierarchy for the WebView.
        Activity login = device.launch(LoginActivity.class, new Intent());
        return Device.find(login.getWindow().getDecorView(), WebView.class);
    }

    private static String html(WebView page) {
        // The HTML and base URL passed to loadDataWithBaseURL, as recorded by the Robolectric
        // shadow.
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pageHasItsTextsAndMarksTheEnvironmentInUse() throws Exception {
        // Stored before launch so the generated page selects this URL's option.
        device.inject(CloudUrlManager.class).storeCloudBaseUrl("http://localhost:18080");

        WebView page = showLoginPage();

        assertEquals("file:///android_asset/delphi/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        String html = html(page);
        // No "$" left in the page means every template reference was filled in.
        assertFalse(html, html.contains("$"));
        assertTrue(html.contains("href=\"../delphi/css/login_page.css\""));
        assertTrue(html.contains(">Username</label>"));
        assertTrue(html.contains("<option value=\"http://localhost:18080\" selected>"));
        assertTrue(html.contains("<option value=\"http://127.0.0.1:18080\">"));
        assertFalse(html.contains("Current (not in list)"));

        // On a device the page calls its bridge on the WebView's own thread.
        Object bridge = shadowOf(page).getJavascriptInterface(AbstractWebviewFragment.JS_INTERFACE_NAME);
        Method setOverrideUrl = bridge.getClass().getMethod("setOverrideUrl", String.class);
        // Made accessible so reflection can invoke it whatever the bridge class's visibility.
        setOverrideUrl.setAccessible(true);
        // The argument keeps its quotes, as a JSON string from the page would; the assert below
        // expects the stored URL without them.
        FutureTask<Object> call = new FutureTask<Object>(() -> setOverrideUrl.invoke(bridge, "\"http://127.0.0.1:18080\""));
        new Thread(call).start();
        // get() waits for the call and rethrows any exception it raised.
        call.get();
        // Runs queued main-looper work, such as the toast, before asserting.
        device.runUntilIdle();

        assertEquals("http://127.0.0.1:18080", device.inject(CloudUrlManager.class).retrieveCloudBaseUrl());
        assertEquals("Env URL changed to\nhttp://127.0.0.1:18080", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void environmentNotInTheListIsShownAsCurrent() {
        // Port 9 matches no option, so the page adds an empty-valued "Current (not in list)"
        // entry.
        device.inject(CloudUrlManager.class).storeCloudBaseUrl("http://localhost:9");

        String html = html(showLoginPage());

        assertTrue(html.contains("<option value=\"\" selected>Current (not in list)</option>"));
        assertFalse(html.contains("\" selected>Local"));
    }

    @Test
    public void forgotPasswordOpensItsScreenThenHidesTheLinks() throws Exception {
        WebView page = showLoginPage();

        device.callPage(AbstractWebviewFragment.JS_INTERFACE_NAME, "forgotPassword");

        assertEquals(ForgotPasswordActivity.class, device.top().getClass());
        // The page is told to hide its forgot-username and forgot-password links.
        assertEquals("javascript:hideForgotUsernamePassword()", shadowOf(page).getLastLoadedUrl());
    }
}
