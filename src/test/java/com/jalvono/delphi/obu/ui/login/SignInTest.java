/*
 * Drives sign-in and sign-out flows end to end on a Device. Each test opens the login or splash
 * screen and calls the login page's "Android" script interface through callPage. It then clicks
 * and types into whatever activity device.top() returns. Finally it checks the screen reached, the
 * state kept by SessionPersistance and the requests recorded by device.cloud. Most private helpers
 * act on device.top(), so they must be called while the intended screen is on top.
 */
package com.jalvono.delphi.obu.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Cloud;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;
import com.jalvono.delphi.obu.ui.status.VehicleStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in and out as a user does it, from the launcher, against the cloud stand-in: the page's
 * script calls are made as the login page makes them, buttons are clicked on the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Made anew for every test in setUp; gives access to the running app, its injected components
     * and the cloud it talks to through device.cloud.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods after failing tests too, so the device is stopped after every
        // test.
        device.stop();
    }

    @Test
    public void newUserAcceptsTheEulaSetsCredentialsAndReachesTheMainScreen() throws Exception {
        openLoginPage();
        login("driver1", "Drive#2024");
        // User 1001 is sent to the EULA first; the later eulaAgreed check shows that the accept
        // click changes this at the cloud.
        assertEquals(EulaActivity.class, device.top().getClass());

        click(R.id.obu__eula_accept);
        assertEquals(FirstTimeCredentialUpdaterActivity.class, device.top().getClass());

        type(R.id.obu__credential_update_current_password, "Drive#2024");
        type(R.id.obu__credential_update_new_password, "Road2025x");
        type(R.id.obu__credential_update_confirm_password, "Road2025x");
        click(R.id.obu__credential_update_save);

        // screens() lists every activity shown since openLoginPage's takeShown call, finished ones
        // included, so this proves the exact order of the four screens with none skipped.
        assertEquals(Arrays.asList("EulaActivity", "FirstTimeCredentialUpdaterActivity", "FirstTimeUXActivity",
                "VehicleStatusActivity"), screens());
        // The cloud's own record of user 1001 shows that both the EULA agreement and the new
        // password reached the server, not only the screens.
        JsonObject user = device.cloud.store().user(1001);
        assertTrue(Json.obj(user, "profile").get("eulaAgreed").getAsBoolean());
        assertEquals("Road2025x", Json.str(user, "password"));
    }

    @Test
    public void userWithEveryFirstStepDoneGoesStraightToTheMainScreen() throws Exception {
        openLoginPage();
        login("regular", "Back#2024");

        assertEquals(VehicleStatusActivity.class, device.top().getClass());
        assertEquals(1002L, device.inject(SessionPersistance.class).getUserId());
        // The prefix "GET /users/1002" also matches the profile and configuration paths, so one
        // call collects all three fetches; containsAll lets other requests with the same prefix
        // pass.
        assertTrue(served("GET /users/1002").containsAll(Arrays.asList("GET /users/1002 -> 200",
                "GET /users/1002/profile -> 200", "GET /users/1002/configuration -> 200")));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheirDialogs() throws Exception {
        openLoginPage();

        login("regular", "wrong");
        // A refused password leaves the login page on top and puts the invalid-credentials message
        // in an AlertDialog.
        assertEquals(LoginActivity.class, device.top().getClass());
        assertEquals(string(R.string.obu__error_invalidUserNameOrPassword), latestDialogMessage());

        // latestDialogMessage reads only the newest dialog, so each empty-field check must follow
        // its own login call.
        login("", "Back#2024");
        assertEquals(string(R.string.obu__dialog_login_invalidUsername), latestDialogMessage());
        login("regular", "");
        assertEquals(string(R.string.obu__dialog_login_invalidPassword), latestDialogMessage());
        // None of the three attempts stored a session.
        assertFalse(device.inject(SessionPersistance.class).isValid());
    }

    @Test
    public void singleSignOnExtrasSignInWithoutTheForm() throws Exception {
        // the extras of the launch, as the splash screen hands them on
        device.launch(LoginActivity.class, new Intent()
                .putExtra("ssotoken", "sso-7f3a91c2")
                .putExtra("signature", "c2lnbmVkLTdmM2E5MWMy")
                .putExtra("ivoxAppId", "ivox-driver-app"));

        // the SSO user has no vehicle yet: the first-time experience stays
        assertEquals(FirstTimeUXActivity.class, device.top().getClass());
        // No username is typed in this test, so the 1004 stored in the session comes from the
        // launch extras alone.
        assertEquals(1004L, device.inject(SessionPersistance.class).getUserId());
    }

    @Test
    public void badSingleSignOnCredentialShowsTheSsoError() throws Exception {
        device.launch(LoginActivity.class, new Intent()
                .putExtra("ssotoken", "sso-7f3a91c2")
                .putExtra("signature", "forged")
                .putExtra("ivoxAppId", "ivox-driver-app"));

        assertEquals(LoginActivity.class, device.top().getClass());
        // The expected text is built from the resource with its {tenantServiceTitle} placeholder
        // filled by the app name, so the check follows resource changes.
        assertEquals(string(R.string.obu__error_e10120).replace("{tenantServiceTitle}", string(R.string.app_name)),
                latestDialogMessage());

        // any other server error still says that the sign-in failed
        device.cloud.store().settings().addProperty("ssoBadCredentialsErrorCode", "E-10001");
        // The same forged extras now meet the changed error code setting, so the generic failure
        // message is expected instead of the E10120 text.
        device.launch(LoginActivity.class, new Intent()
                .putExtra("ssotoken", "sso-7f3a91c2")
                .putExtra("signature", "forged")
                .putExtra("ivoxAppId", "ivox-driver-app"));
        assertEquals(string(R.string.obu__page_login_unexpectedLoginProblem), latestDialogMessage());
    }

    @Test
    public void relaunchRefreshesTheUserDataAndA403EndsTheSession() throws Exception {
        openLoginPage();
        login("regular", "Back#2024");
        // One profile fetch so far, made during sign-in.
        assertEquals(1, served("GET /users/1002/profile").size());

        // launchApp passes through the splash with the stored session; a second profile fetch
        // shows that a relaunch refreshes the user data.
        launchApp();
        assertEquals(VehicleStatusActivity.class, device.top().getClass());
        assertEquals(2, served("GET /users/1002/profile").size());

        // Once the cloud has ended user 1002's sessions, the stored session is refused on the next
        // launch, which must clear it and return to the login page with a toast.
        device.cloud.store().endSessionsOf(1002);
        launchApp();

        assertEquals(LoginActivity.class, device.top().getClass());
        assertEquals(string(R.string.obu__page_login_sessionExpired), ShadowToast.getTextOfLatestToast());
        assertFalse(device.inject(SessionPersistance.class).isValid());
    }

    @Test
    public void splashLeftWhileTheUserDataLoadsGoesOnWhenTheUserComesBack() throws Exception {
        openLoginPage();
        login("regular", "Back#2024");
        // Built with Robolectric directly rather than device.launch, so the test holds the
        // controller and can pause and resume the splash itself.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher()).setup();
        // The animation end is triggered by hand, as launchApp does, instead of waiting for the
        // fade-in to run.
        splash.get().onAnimationEnd(null);
        // Runs the main-looper tasks that fall due within one second before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The pause comes before runUntilIdle delivers the user data, which is the case under
        // test: a result arriving while the splash is not resumed.
        splash.pause();
        device.runUntilIdle(); // the user data comes while the splash is paused
        splash.resume();
        device.runUntilIdle();

        // After resume the splash both finishes and hands over to the main screen.
        assertTrue(splash.get().isFinishing());
        assertEquals(VehicleStatusActivity.class, device.top().getClass());
    }

    @Test
    public void backOnTheEulaEndsTheSessionAtTheCloudAndInTheApp() throws Exception {
        openLoginPage();
        login("driver1", "Drive#2024");
        // Sign-in gave user 1001 exactly one live token at the cloud.
        assertEquals(1, device.cloud.store().liveTokensOf(1001).size());

        // Only a key-up is sent, straight to the top activity's onKeyUp; runUntilIdle then lets
        // the logout request complete.
        device.top().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        device.runUntilIdle();

        // The logout request, the removed token, the cleared session and the login page on top
        // together show that both the cloud and the app ended the session.
        assertTrue(served("POST /users/1001/logout").contains("POST /users/1001/logout -> 200"));
        assertEquals(0, device.cloud.store().liveTokensOf(1001).size());
        assertFalse(device.inject(SessionPersistance.class).isValid());
        assertEquals(LoginActivity.class, device.top().getClass());
    }

    @Test
    public void forgotPasswordAndUsernameReachTheCloud() throws Exception {
        openLoginPage();
        // Mails already in the outbox are counted first, so the later checks look only at the two
        // this test causes.
        int mails = device.cloud.store().list("outbox").size();

        // callPage invokes the page's Android interface as the page script would; forgotPassword
        // takes no argument.
        device.callPage("Android", "forgotPassword");
        assertEquals(ForgotPasswordActivity.class, device.top().getClass());
        type(R.id.obu__forgot_password_input, "nobody");
        click(R.id.obu__forgot_password_send);
        // An unknown username gets a dialog and leaves the form open for a second try.
        assertEquals(string(R.string.obu__dialog_forgotPassword_unknownUser), latestDialogMessage());
        type(R.id.obu__forgot_password_input, "driver1");
        click(R.id.obu__forgot_password_send);
        // A known username is accepted with a toast, and the form closes back to the login page.
        assertEquals(string(R.string.obu__page_forgotPassword_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, device.top().getClass());

        device.callPage("Android", "forgotUsername");
        assertEquals(ForgotUsernameActivity.class, device.top().getClass());
        type(R.id.obu__forgot_username_input, "dana.driver@example.test");
        click(R.id.obu__forgot_username_send);
        assertEquals(string(R.string.obu__page_forgotUsername_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, device.top().getClass());

        // The new mails follow request order: at index mails is the password mail, sent to the
        // address later typed into the username form; at mails + 1 is the reminder, whose text
        // carries the username.
        List<JsonObject> outbox = device.cloud.store().list("outbox");
        assertEquals(mails + 2, outbox.size());
        assertEquals("dana.driver@example.test", Json.str(outbox.get(mails), "to"));
        assertTrue(Json.str(outbox.get(mails + 1), "text").contains("driver1"));
    }

    @Test
    public void chosenEnvironmentUrlIsUsedByLaterRequests() throws Exception {
        openLoginPage();
        // A path "/eu" under the cloud's base URL serves as the second environment.
        String europe = device.cloud.baseUrl() + "/eu";

        // The URL is wrapped in quotes so the page call passes it as a string literal, just as
        // login passes a JSON object literal.
        device.callPage("Android", "setOverrideUrl", "\"" + europe + "\"");
        login("eurodriver", "Euro#2024");

        assertEquals(europe, device.inject(CloudUrlManager.class).retrieveCloudBaseUrl());
        // Login went only to the chosen environment; the default /login path saw no request at
        // all.
        assertEquals(Arrays.asList("POST /eu/login -> 200"), served("POST /eu/login"));
        assertTrue(served("POST /login").isEmpty());
        assertEquals(1, served("GET /eu/users/1003/profile").size());
    }

    @Test
    public void loginRedirectedToTheUsersRegionContinuesThere() throws Exception {
        openLoginPage();

        login("eurodriver", "Euro#2024");

        // Without a chosen URL, the default login answers 307 and the app repeats the login under
        // /eu, then keeps that base URL and the signed-in user 1003.
        assertEquals(Arrays.asList("POST /login -> 307"), served("POST /login"));
        assertEquals(Arrays.asList("POST /eu/login -> 200"), served("POST /eu/login"));
        assertEquals(device.cloud.baseUrl() + "/eu", device.inject(CloudUrlManager.class).retrieveCloudBaseUrl());
        assertEquals(1003L, device.inject(SessionPersistance.class).getUserId());
    }

    /** Opens the login page as the splash screen does when no session is stored. */
    private void openLoginPage() {
        device.launch(LoginActivity.class, new Intent());
        assertEquals(LoginActivity.class, device.top().getClass());
        // takeShown empties the record of shown screens, so a later screens() call reports only
        // what follows the login page.
        device.takeShown();
    }

    /** Launches the app; the splash goes on once its fade-in animation has ended. */
    private void launchApp() {
        device.launch(SplashScreenActivity.class, launcher());
        // The splash may already have moved on during the launch, so onAnimationEnd is called only
        // while it is still on top.
        if (device.top() instanceof SplashScreenActivity) {
            ((SplashScreenActivity) device.top()).onAnimationEnd(null);
            device.runUntilIdle();
        }
    }

    private void login(String username, String password) throws Exception {
        // The credentials are joined into the JSON literal without escaping, so test values must
        // not contain quotes or backslashes.
        device.callPage("Android", "login", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
    }

    private void click(int viewId) {
        // Running until idle after the click lets the screen changes and cloud calls it starts
        // finish before the next step.
        device.top().findViewById(viewId).performClick();
        device.runUntilIdle();
    }

    /**
     * Only sets the text; nothing is sent until a later click.
     */
    private void type(int viewId, String text) {
        ((EditText) device.top().findViewById(viewId)).setText(text);
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private String string(int resId) {
        return device.top().getString(resId);
    }

    private static String latestDialogMessage() {
        // String.valueOf turns the dialog's CharSequence message into a String, and a null message
        // into "null".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Class names of the screens shown since the last look, the finished ones included. */
    private List<String> screens() {
        List<String> names = new ArrayList<String>();
        // takeShown consumes the record, so two screens() calls never report the same activity
        // twice.
        for (Activity activity : device.takeShown()) {
            names.add(activity.getClass().getSimpleName());
        }
        return names;
    }

    /** The requests the cloud answered ("METHOD path -> status") whose "METHOD path" starts with the prefix. */
    private List<String> served(String prefix) {
        List<String> found = new ArrayList<String>();
        for (Cloud.Served served : device.cloud.served()) {
            // Method and path are joined with one space so a prefix can name both; for example
            // "GET /users/1002" also matches "GET /users/1002/profile".
            if ((served.method + " " + served.path).startsWith(prefix)) {
                found.add(served.toString());
            }
        }
        return found;
    }
}
