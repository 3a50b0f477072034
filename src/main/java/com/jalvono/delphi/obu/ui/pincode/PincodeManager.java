package com.jalvono.delphi.obu.ui.pincode;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Keeps the PIN lock state: whether the user was logged out for entering a wrong PIN too often.
 * This version of the app offers no way to set a PIN, so no screen is ever locked: resuming and
 * pausing a screen change nothing, and a successful login clears any earlier lockout.
 */
@Singleton
public class PincodeManager {

	private static final String PINCODE_LOCK_FORCED_LOGOUT = "pincodeLockForcedLogout";

	private final SharedPreferences preferences;

	@Inject
	public PincodeManager(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void onResume(Activity activity) {
		// no PIN can be set, so there is no lock to show
	}

	public void onPause(Activity activity) {
		// no PIN can be set, so there is no lock to arm
	}

	public void onSuccessfulLogin() {
		setPincodeLockForcedLogout(false);
	}

	public boolean pincodeLockForcedLogout() {
		return preferences.getBoolean(PINCODE_LOCK_FORCED_LOGOUT, false);
	}

	public void setPincodeLockForcedLogout(boolean forcedLogout) {
		preferences.edit().putBoolean(PINCODE_LOCK_FORCED_LOGOUT, forcedLogout).apply();
	}
}
