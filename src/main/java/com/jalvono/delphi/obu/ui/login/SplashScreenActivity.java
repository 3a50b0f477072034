/*
 * Shows a fading-in logo, then either loads the signed-in user's data or goes straight on to
 * LoginActivity. When the fade ends, both views become visible and 850 ms later
 * retrieveUserDataOrLogin runs. With a session it fires three requests and waits for all three to
 * succeed; the first failure ends the session. Either way startNextActivity forwards the intent
 * extras to LoginActivity and finishes. Request IDs survive recreation through the saved state,
 * and onResume asks again if any pending request is neither in progress nor answered.
 */
package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.LocaleHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiActivity;

import java.util.Locale;

import roboguice.inject.InjectResource;

public class SplashScreenActivity extends DelphiActivity implements Animation.AnimationListener {

    @Inject
    LocaleHelper localeHelper;

    @Inject
    SessionManager sessionManager;

    @Inject
    private DelphiRequestHelper requestHelper;

    @InjectResource(R.anim.splash_logo_fade_in)
    private Animation fadeIn;

    private View splashLogoView;

    private View progressBar;

    /**
     * The completion flags start false and are never saved. The IDs are 0 before any request and
     * -1 once answered or when not found in the saved state.
     */
    private boolean userInfoRequestComplete;
    private boolean userProfileRequestComplete;
    private boolean userConfigRequestComplete;
    private int userInfoRequestId;
    private int userProfileRequestId;
    private int userConfigRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read the system locale before the activity is created
        final Locale currentLocale = getSystemLocale();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obu__splash_screen);
        // Stored after super.onCreate so that injected localeHelper is ready, using the locale
        // read before it.
        storeSystemLocale(currentLocale);

        splashLogoView = findViewById(R.id.obu__splash_logo);
        // Both views stay invisible during the fade; onAnimationEnd makes them visible.
        splashLogoView.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);

        // One Animation instance drives both views, and this activity is its listener.
        fadeIn.setAnimationListener(this);
        splashLogoView.setAnimation(fadeIn);
        progressBar.setAnimation(fadeIn);

        progressBar.startAnimation(fadeIn);
        splashLogoView.startAnimation(fadeIn);

        // Missing keys read as -1, which onResume treats the same as no pending request.
        if (savedInstanceState != null) {
            userInfoRequestId = savedInstanceState.getInt("userInfoRequestId", -1);
            userProfileRequestId = savedInstanceState.getInt("userProfileRequestId", -1);
            userConfigRequestId = savedInstanceState.getInt("userConfigRequestId", -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added again by DelphiActivity, but results that came while paused were
        // missed: a request no longer in progress whose result never came is asked again.
        if ((userInfoRequestId > 0 && !requestHelper.isRequestInProgress(userInfoRequestId))
                || (userProfileRequestId > 0 && !requestHelper.isRequestInProgress(userProfileRequestId))
                || (userConfigRequestId > 0 && !requestHelper.isRequestInProgress(userConfigRequestId))) {
            // Fires all three requests again with new IDs, not only the one whose result was
            // missed.
            retrieveUserDataOrLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is added in retrieveUserDataOrLogin() and by DelphiActivity on resume, and
        // it is removed each time the activity pauses.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the IDs. The completion flags start over as false in a recreated activity.
        outState.putInt("userInfoRequestId", userInfoRequestId);
        outState.putInt("userProfileRequestId", userProfileRequestId);
        outState.putInt("userConfigRequestId", userConfigRequestId);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // An ID that matches none of the three is ignored, but the all-complete check still runs.
        if (requestId == userInfoRequestId) {
            userInfoRequestComplete = true;
            userInfoRequestId = -1;
        } else if (requestId == userProfileRequestId) {
            userProfileRequestComplete = true;
            userProfileRequestId = -1;
        } else if (requestId == userConfigRequestId) {
            userConfigRequestComplete = true;
            userConfigRequestId = -1;
        }

        // Order does not matter: info, then config, then profile also starts the next activity on
        // the third success.
        if (userInfoRequestComplete && userProfileRequestComplete && userConfigRequestComplete) {
            startNextActivity();
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        // The first failure ends the session and moves on without waiting for the other requests.
        if (!isFinishing()) {
            // After finish() a second failure sees isFinishing() true, so LoginActivity is started
            // only once.
            sessionManager.endSession();
            startNextActivity();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        splashLogoView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Waits 850 ms on the main thread with the logo shown before moving on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Request the user data or go to login
                retrieveUserDataOrLogin();
            }
        }, 850);
    }

    private void retrieveUserDataOrLogin() {
        // Without a started session there is nothing to load, so the user goes straight to login.
        if (sessionManager.isSessionStarted()) {
            String userId = String.valueOf(sessionManager.getSessionUserId());

            // Registered before the requests are fired so their results reach onRequestSuccessful
            // and onRequestFailed; onPause removes it again.
            requestHelper.addOnRequestFinishedListener(getRequestManager());

            // Each call returns the ID that the callbacks are later matched against.
            userInfoRequestId = requestHelper.getUserInfo(userId);
            userProfileRequestId = requestHelper.getUserProfileInfo(userId);
            userConfigRequestId = requestHelper.getUserConfiguration(userId);
        } else {
            startNextActivity();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void startNextActivity() {
        final Bundle intentParams = new Bundle();
        // getExtras() is null when the launching intent has no extras, so the copy is skipped and
        // an empty bundle is passed on.
        if (getIntent().getExtras() != null) {
            intentParams.putAll(getIntent().getExtras());
        }

        // finish() removes the splash screen, so back from login does not return to it.
        LoginActivity.startActivity(getApplicationContext(), intentParams);
        finish();
    }

    private Locale getSystemLocale() {
        return Locale.getDefault();
    }

    private void storeSystemLocale(Locale locale) {
        localeHelper.storeSystemLocale(locale);
    }
}
