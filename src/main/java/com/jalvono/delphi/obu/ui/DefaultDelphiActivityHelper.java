/*
 * Sets up each activity that uses it. On create it applies the user's theme, choosing a
 * no-action-bar variant for seven login and onboarding screens, and then applies the supported app
 * locale. On start it sends the user to LoginActivity when the session is invalid, except on four
 * exempt screens. It also observes configuration changes, records the system locale and restarts
 * the activity so that the locale is applied again. usesActionBar only holds its final value after
 * onCreate, because the theme step is what sets it.
 */
package com.jalvono.delphi.obu.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.LocaleHelper;
import com.jalvono.delphi.obu.data.preference.configuration.ThemeType;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.ui.login.EulaActivity;
import com.jalvono.delphi.obu.ui.login.FirstTimeCredentialUpdaterActivity;
import com.jalvono.delphi.obu.ui.login.FirstTimeUXActivity;
import com.jalvono.delphi.obu.ui.login.ForgotPasswordActivity;
import com.jalvono.delphi.obu.ui.login.ForgotUsernameActivity;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import roboguice.activity.event.OnConfigurationChangedEvent;
import roboguice.event.Observes;

public class DefaultDelphiActivityHelper implements DelphiActivityHelper {

	protected SessionManager sessionManager;
	private UserConfigurationManager userConfigurationManager;
	private LocaleHelper localeHelper;
	protected Activity activity;
	/**
	 * Cleared only by setActivityTheme when the no-action-bar theme is chosen. DelphiActivity
	 * reads it right after onCreate to pick its window setup.
	 */
	private boolean usesActionBar = true;

	@Inject
	public DefaultDelphiActivityHelper(final SessionManager sessionManager, final UserConfigurationManager userConfigurationManager,
			final LocaleHelper localeHelper, Activity activity) {
		this.sessionManager = sessionManager;
		this.userConfigurationManager = userConfigurationManager;
		this.localeHelper = localeHelper;
		this.activity = activity;
	}

	@Override
	public void onCreate() {
		// The theme goes first so that the style is in place before DelphiActivity calls
		// setContentView. setTheme only affects views inflated after it.
		applyActivityTheme();
		applyActivityLocale();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
		// Only validate the session is active if this class is not exempt
		if (!isClassExceptFromLoginSessionCheck()) {
			// If the session is no longer valid, go to LoginActivity
			if (!sessionManager.isSessionValid()) {
				// Only reached on non-exempt screens. Finishing removes the current screen from
				// the task, so it is not left behind the login screen.
				LoginActivity.startActivityClearingSession(activity);
				activity.finish();
			}
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public String getAuthenticatedUserId() {
		return Long.toString(sessionManager.getSessionUserId());
	}

	@Override
	public String getMapProvider() {
		return userConfigurationManager.getMapProvider();
	}

	private void applyActivityTheme() {
		ThemeType userTheme = getUserTheme();
		Class<?> activityClass = activity.getClass();
		// avoid showing ActionBar in particular activities
		boolean showActionBar = !SplashScreenActivity.class.equals(activityClass) && !LoginActivity.class.equals(activityClass) && !ForgotPasswordActivity.class.equals(activityClass)
				&& !ForgotUsernameActivity.class.equals(activityClass) && !FirstTimeCredentialUpdaterActivity.class.equals(activityClass)
				&& !FirstTimeUXActivity.class.equals(activityClass) && !EulaActivity.class.equals(activityClass);
		// The action bar is hidden for SplashScreen, Login, ForgotPassword, ForgotUsername,
		// FirstTimeCredentialUpdater, FirstTimeUX and Eula. The last three still go through the
		// session check in onStart. Matching is by exact class, so subclasses keep the action bar.
		setActivityTheme(userTheme, showActionBar);
	}

	private void applyActivityLocale() {
		Locale locale = localeHelper.retrieveSupportedLocale();
		localeHelper.storeAppLocale(locale);
		// The locale is stored, then made the JVM default, then pushed into the base context's
		// resources, so that both Locale.getDefault() and string lookups follow it.
		Locale.setDefault(locale);
		updateActivityConfiguration(locale);

	}

	@SuppressWarnings("deprecation")
	private void updateActivityConfiguration(Locale locale) {
		final DisplayMetrics displayMetrics = activity.getBaseContext().getResources().getDisplayMetrics();
		final Configuration configuration = new Configuration();
		configuration.locale = locale;
		activity.getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);
	}

	private void setActivityTheme(ThemeType userTheme, boolean showActionBar) {
		// The style name is built from the theme. For example, a ThemeType printing as dark yields
		// Theme.Dark, or Theme.Dark.NoActionBar when the action bar is hidden.
		StringBuilder sb = new StringBuilder("Theme.");
		sb.append(StringUtils.capitalize(userTheme.toString()));
		if (!showActionBar) {
			sb.append(".NoActionBar");
			usesActionBar = false;
		}
		Resources resources = activity.getResources();
		// The style is resolved by name at runtime in the package that owns
		// R.id.obu__package_name_id, so each theme and variant needs a matching style resource.
		int themeId = resources.getIdentifier(sb.toString(), "style", resources.getResourcePackageName(R.id.obu__package_name_id));
		activity.setTheme(themeId);
	}

	private boolean isClassExceptFromLoginSessionCheck() {
		// Returns true only for an exact match with SplashScreenActivity, LoginActivity,
		// ForgotPasswordActivity or ForgotUsernameActivity.
		boolean result = false;
		Class<?> activityClass = activity.getClass();
		if (SplashScreenActivity.class.equals(activityClass)) {
			result = true;
		} else if (LoginActivity.class.equals(activityClass)) {
			result = true;
		} else if (ForgotPasswordActivity.class.equals(activityClass)) {
			result = true;
		} else if (ForgotUsernameActivity.class.equals(activityClass)) {
			result = true;
		}
		return result;
	}

	private ThemeType getUserTheme() {
		return userConfigurationManager.getUserTheme();
	}

	private void onConfigurationChanged(@Observes OnConfigurationChangedEvent onConfigurationChangedEvent) {
		// Records the locale Locale.getDefault() reports now, then relaunches the activity with
		// its own intent and no animation, so onCreate reapplies the locale.
		localeHelper.storeSystemLocale(Locale.getDefault());
		restartCurrentActivity();
	}

	private void restartCurrentActivity() {
		Intent intent = activity.getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.finish();
		activity.startActivity(intent);
	}

	@Override
	public boolean isUsingActionBar() {
		return usesActionBar;
	}
}
