/*
 * Shows the splash screen, then decides where to go next. The logo and progress bar fade in, and a
 * short delay after the animation ends the session is checked. With a started session, three user
 * requests (info, profile, configuration) are sent, and the screen waits until each one reports
 * success. Any failure ends the session. Every path ends in startNextActivity, which opens
 * LoginActivity with this activity's extras.
 */
package com.jalvono.delphi.obu.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.LocaleHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.login.LoginActivity;

import java.util.Locale;

import roboguice.inject.InjectResource;

public class SplashScreenActivity extends DelphiActivity implements Animation.AnimationListener {
	@InjectResource(R.anim.fade_in)
	private Animation fadeIn;

	private View progressBar;
	private View splashLogoView;
	
	/**
	 * These are the ids returned by the request helper and matched in the callbacks. A finished
	 * request's id is reset to -1, and the ids survive recreation through the saved state.
	 */
	private int userInfoRequestId;
	private int userProfileRequestId;
	private int userConfigRequestId;
	@Inject private DelphiRequestHelper requestHelper;
	
	@Inject LocaleHelper localeHelper;
	@Inject SessionManager sessionManager;
	/**
	 * The next screen starts only when all three flags are true. These flags are not written to
	 * the saved state.
	 */
	boolean userInfoRequestComplete;
	boolean userProfileRequestComplete;
	boolean userConfigRequestComplete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the value stored is the default locale as it stood before
		// the base activity's setup runs.
		Locale systemLocale = getSystemLocale();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		storeSystemLocale(systemLocale);

		splashLogoView = findViewById(R.id.splash_logo);
		// Both views start hidden and are made visible in onAnimationEnd.
		splashLogoView.setVisibility(View.INVISIBLE);
		
		progressBar = findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.INVISIBLE);
		
		fadeIn.setAnimationListener(this);
		splashLogoView.setAnimation(fadeIn);
		progressBar.setAnimation(fadeIn);
		progressBar.startAnimation(fadeIn);
		splashLogoView.startAnimation(fadeIn);

		if (savedInstanceState != null) {
			// A missing key falls back to -1.
			userInfoRequestId = savedInstanceState.getInt("userInfoRequestId", -1);
			userProfileRequestId = savedInstanceState.getInt("userProfileRequestId", -1);
			userConfigRequestId = savedInstanceState.getInt("userConfigRequestId", -1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the listener that retrieveUserDataOrLogin registers. This runs on every pause,
		// whether or not that registration happened.
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("userInfoRequestId", userInfoRequestId);
		outState.putInt("userProfileRequestId", userProfileRequestId);
		outState.putInt("userConfigRequestId", userConfigRequestId);
	}

	/**
	 * An id that matches none of the three changes no flag, but it still reaches the all-complete
	 * check.
	 */
	public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {

		// mark any requests that complete so we know when all is complete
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

		// once all 3 requests have completed, start the next activity
		if (userInfoRequestComplete && userProfileRequestComplete && userConfigRequestComplete) {
			startNextActivity();
		}
	}

	/**
	 * A failure of any request, whatever its id, ends the session before moving on.
	 */
	public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
		sessionManager.endSession();
		startNextActivity();
	}

	public void onAnimationStart(Animation animation) {
		
	}

	public void onAnimationEnd(Animation animation) {
		splashLogoView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		
		// Waits 850 ms after the fade-in ends before checking the session, so the logo stays on
		// screen.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				retrieveUserDataOrLogin();
			}
		}, 850);
	}

	private void retrieveUserDataOrLogin() {
		boolean sessionStarted = sessionManager.isSessionStarted();
		if (sessionStarted) {
			String userid = String.valueOf(sessionManager.getSessionUserId());
			// The listener is registered before the three requests are sent, so their results
			// reach the callbacks.
			requestHelper.addOnRequestFinishedListener(getRequestManager());
			userInfoRequestId = requestHelper.getUserInfo(userid);
			userProfileRequestId = requestHelper.getUserProfileInfo(userid);
			userConfigRequestId = requestHelper.getUserConfiguration(userid);
		}
		else {
			// With no session, the requests are skipped and the next screen opens at once.
			startNextActivity();
		}
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	/**
	 * Copies this intent's extras, if any, into the login start so they are passed along. finish
	 * closes the splash screen, so Back does not return to it.
	 */
	private void startNextActivity() {
		Bundle intentExtras = new Bundle();
		if (getIntent().getExtras() != null)
			intentExtras.putAll(getIntent().getExtras());
		LoginActivity.startActivity(getApplicationContext(), intentExtras);
		finish();
	}

	private Locale getSystemLocale() {
		return Locale.getDefault();
	}

	private void storeSystemLocale(Locale systemLocale) {
		localeHelper.storeSystemLocale(systemLocale);
	}
}
